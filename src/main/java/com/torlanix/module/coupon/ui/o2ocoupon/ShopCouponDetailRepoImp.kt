/*
 * Wraps the coupon service calls for the configured shop and the stored member code; each Single
 * is subscribed on the io scheduler and observed on the main thread. It also shares a coupon as
 * plain text through the system chooser.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.data.model.php.PhpResponse
import com.torlanix.module.coupon.service.CouponMemberRequest
import com.torlanix.module.coupon.service.couponService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The shop coupon for the logged-in member (or a guest): load, take, share. */
class ShopCouponDetailRepoImp(private val activity: FragmentActivity) {

    fun loadCoupon(couponId: Long): Single<PhpResponse<PhpCouponItem>> =
        couponService.instance.getShopCoupon(NyConfigV2.shopId, couponId, MemberStorage.getMemberCode()).onMain()

    fun takeCoupon(couponId: Long): Single<PhpResponse<PhpCouponItem>> =
        couponService.instance.takeShopCoupon(NyConfigV2.shopId, couponId, CouponMemberRequest(MemberStorage.getMemberCode())).onMain()

    fun shareCoupon(description: String, link: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "$description\n$link")
        // The chooser has no title, and the shared text is the description and the link on two
        // lines.
        activity.startActivity(Intent.createChooser(send, null))
    }

    private fun <T : Any> Single<T>.onMain() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
