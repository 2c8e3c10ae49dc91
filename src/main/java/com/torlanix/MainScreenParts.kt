package com.torlanix

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.designcloud.app.morpheus.DesignCloudApp
import com.torlanix.core.design.cloud.DcInitInfo
import com.torlanix.core.design.cloud.DesignCloudAppProvider
import com.torlanix.core.design.cloud.HomePageMeta
import com.torlanix.nineyirouter.service.UrlDeterminerRegistry
import com.torlanix.utils.IntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import java.lang.ref.WeakReference

/** A screen's start-up popups end through this when the popup only knows the activity. */
interface MainPageActionControlListener {
    fun onPageAction()
}

/** The first back press on the home asks to press again; a second one within 2 s exits. */
class BackPressHelper {
    private var lastPress = 0L

    fun handle(activity: Activity, onExit: () -> Unit) {
        val now = System.currentTimeMillis()
        if (now - lastPress < 2000) {
            onExit()
        } else {
            lastPress = now
            Toast.makeText(activity, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show()
        }
    }
}

/** Tells the user the shop is closed; its only button closes the app. */
class AppStatusChecker(private val activity: Activity) {
    fun showAppDisableDialog() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.app_disabled_message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> activity.finish() }
            .show()
    }
}

/** Routes the launch intent's URL to the first handler that takes it, or else through the app's URL routing. */
class IntentTargetHelperV2(private val activity: WeakReference<Activity>) {
    /** True when the URL opened a dialog over the home. */
    fun handleIntent(intent: Intent, vararg handlers: IntentUrlHandler): Boolean {
        val uri = intent.data ?: return false
        val host = activity.get() ?: return false
        val handler = handlers.firstOrNull { it.handle(host, uri) }
        if (handler == null) UrlDeterminerRegistry.navigate(host, uri.toString())
        return handler is com.torlanix.wallet.WalletIntentUrlHandler
    }
}

object EventReportHelper {
    val events = mutableListOf<String>()

    fun setEvent(context: android.content.Context, category: String, action: String, label: String) {
        events += "$category/$action/$label"
    }
}

/** Sets up DesignCloud when the shop's settings turn it on after the home started without it. */
object DesignCloudRegister {
    fun register(activity: Activity) {
        val domain = com.torlanix.core.global.config.NyConfigV2.designCloudDomain
        val provider = DesignCloudAppProvider.getInstance()
        if (domain.isNotEmpty() && provider.dcInitInfo == null) {
            provider.designCloudApp = DesignCloudApp(domain)
            provider.dcInitInfo = DcInitInfo(true, HomePageMeta(com.torlanix.core.global.config.NyConfigV2.designCloudHomePath, true))
            provider.isDCAvailable = true
        }
    }
}
