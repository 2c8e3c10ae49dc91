/*
 * Finds out whether the logged-in member has a coupon gift and shows it. PromotionChecker calls
 * the gift endpoint and reports a PromotionCheckResult, which ShopHomePresentDialog turns into an
 * alert. A shared-preferences helper stores two flags, and the first-download flag decides whether
 * a gift is reported at all.
 */
package com.torlanix.ecoupon.helper

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.torlanix.MainPageActionControlListener
import com.torlanix.R
import com.torlanix.base.api.createApiService
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.mainactivity.onMain
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

sealed class PromotionCheckResult {
    object NoResult : PromotionCheckResult()
    class Gift(val title: String, val couponNames: List<String>) : PromotionCheckResult()
}

class PromotionSharePreferenceHelper(context: Context) {
    /**
     * The file is "promotion", private to the app. promotionEnabled defaults to false and
     * firstDownloadDisplay to true.
     */
    private val prefs = context.getSharedPreferences("promotion", Context.MODE_PRIVATE)
    val isPromotionEnabled: Boolean get() = prefs.getBoolean("promotionEnabled", false)
    val isAppFirstDownloadDisplay: Boolean get() = prefs.getBoolean("firstDownloadDisplay", true)

    /**
     * apply writes to disk in the background, but the new value reads back at once from the same
     * prefs.
     */
    fun saveAppFirstDownloadDisplay(display: Boolean) = prefs.edit().putBoolean("firstDownloadDisplay", display).apply()
    fun savePromotionEnabled(enabled: Boolean) = prefs.edit().putBoolean("promotionEnabled", enabled).apply()
}

interface PromotionService {
    @GET("api/main/{shopId}/promotion-gift")
    fun getGift(@Path("shopId") shopId: Int, @Query("memberCode") memberCode: String): Flowable<JsonObject>
}

/** Asks the shop for the logged-in member's coupon gift; an empty gift is [PromotionCheckResult.NoResult]. */
class PromotionChecker(
    private val prefs: PromotionSharePreferenceHelper,
    private val onResult: (PromotionCheckResult) -> Unit,
) {
    /**
     * Holds only the latest call, so stop disposes that one.
     */
    private var request: Disposable? = null

    fun check() {
        // The reply arrives on the main thread through onMain. A failed call also reports
        // NoResult.
        request = createApiService(PromotionService::class.java)
            .getGift(NyConfigV2.shopId, MemberStorage.getMemberCode()).onMain()
            .subscribe({ json ->
                val coupons = json.getAsJsonArray("coupons")?.map { it.asString }.orEmpty()
                // For example, coupons ["A","B"] with the first-download flag true give
                // Gift(title, [A, B]). A missing or empty coupons array, or the flag set to false,
                // gives NoResult.
                onResult(
                    if (coupons.isEmpty() || !prefs.isAppFirstDownloadDisplay) {
                        PromotionCheckResult.NoResult
                    } else {
                        // Expects a title string in the answer whenever coupons are present.
                        PromotionCheckResult.Gift(json.get("title").asString, coupons)
                    },
                )
            }, { onResult(PromotionCheckResult.NoResult) })
    }

    fun stop() {
        request?.dispose()
    }
}

/** Shows the member's coupon gift on the home; closing it ends the home's popup. */
class ShopHomePresentDialog(private val activity: FragmentActivity) {
    fun show(result: PromotionCheckResult) {
        // NoResult returns here, so no dialog shows and onPageAction is not called for it.
        val gift = result as? PromotionCheckResult.Gift ?: return
        // Lists the coupons one per line. The OK button only dismisses, and any dismissal calls
        // onPageAction if the activity implements MainPageActionControlListener.
        AlertDialog.Builder(activity)
            .setTitle(gift.title)
            .setMessage(gift.couponNames.joinToString("\n"))
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { (activity as? MainPageActionControlListener)?.onPageAction() }
            .show()
    }
}
