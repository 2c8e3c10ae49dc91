/*
 * Defines the contract between the shop coupon detail view and its presenter. The presenter loads
 * and takes the coupon and drives the view through these callbacks. The view asks the presenter
 * for state such as the loaded item, the coupon id and the take-direct flag.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import androidx.fragment.app.FragmentActivity
import com.torlanix.data.model.php.PhpCouponItem

interface ShopCouponDetailContract {
    interface View {
        fun showProgress()
        fun hideProgress()
        fun showFamilyDesc()
        fun showCouponInfo(couponItem: PhpCouponItem)
        fun showErrorMessage(msg: String)
        fun showCouponDetail(couponItem: PhpCouponItem)
        fun onCouponReceived(item: PhpCouponItem)
        fun bindTakeButton(item: PhpCouponItem)
        fun showVipBadge()
        fun showTakenOverDialog()
        fun showLoading()
        fun hideLoading()
        fun hideCouponCount()
        fun showCouponTaken()
        fun disableTakeButton()
        fun updateTakeButtonState()
        fun setTakeButtonListener()
    }

    interface Presenter {
        fun formatDate(date: Long): String
        /**
         * Set by the view before a load; the presenter consumes it on the next successful load of
         * a logged-in member.
         */
        fun setTakeDirect(isTakeDirect: Boolean)
        fun isTakeDirect(): Boolean
        fun getCouponItem(): PhpCouponItem?
        fun getCouponId(): Long
        fun shareCoupon(activity: FragmentActivity, description: String, link: String, contentId: Long)
        fun clear()
        fun loadCoupon()
        fun isLoggedIn(): Boolean
        fun takeCoupon(item: PhpCouponItem)
    }
}
