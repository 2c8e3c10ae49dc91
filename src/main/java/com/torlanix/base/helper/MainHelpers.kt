/*
 * Holds app-wide helpers: a censor-mode flag holder, a permission wrapper over RxPermissions and a
 * LiveData cart counter. CensorHelper and ShoppingCartCountHelper are single shared instances, so
 * every screen sees the writes made by the others.
 */
package com.torlanix.base.helper

import android.Manifest
import android.os.Build
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.mainactivity.MainActivityService
import com.torlanix.mainactivity.onMain
import com.tbruyelle.rxpermissions2.RxPermissions

/** The shop's censor mode: while on, the app may require login before use. */
class CensorHelper private constructor() {
    var isCensorEnabled = false
    var isForceLoginEnabled = false

    companion object {
        private val instance = CensorHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}

class PermissionHelperV2(private val rxPermissions: RxPermissions) {
    /**
     * With no permissions given, all() returns true.
     */
    fun hasPermissions(vararg permissions: String): Boolean = permissions.all { rxPermissions.isGranted(it) }

    fun requestPermissions(activity: FragmentActivity, onDone: (Boolean) -> Unit, vararg permissions: String) {
        // A finishing activity gets no request, and onDone is never called.
        if (activity.isFinishing) return
        rxPermissions.request(*permissions, onResult = onDone)
    }

    companion object {
        @JvmStatic
        fun getReadMediaImagesPermission(): Array<String> =
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33, image reads use this media permission instead of external storage.
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

        @JvmStatic
        fun getNotificationRuntimePermission(): Array<String> = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** The member's shopping cart count, shown on the cart icon. */
object ShoppingCartCountHelper {
    val count = MutableLiveData(0)

    fun refreshCount(onDone: ((Int) -> Unit)?) {
        val memberCode = MemberStorage.getMemberCode()
        // With no member, the count drops to 0 without any network call.
        if (memberCode.isEmpty()) {
            count.value = 0
            onDone?.invoke(0)
            return
        }
        // setValue must run on the main thread. On failure the count stays as it was and onDone is
        // not called.
        com.torlanix.base.api.createApiService(MainActivityService::class.java)
            .getCartCount(NyConfigV2.shopId, memberCode).onMain()
            .subscribe({ count.value = it.get("count").asInt; onDone?.invoke(count.value!!) }, {})
    }
}
