/*
 * Implements the coupon detail presenter on the repository's Rx calls, keeping the last loaded or
 * taken coupon item and the take-direct flag as state. loadCoupon fills the view and may chain
 * into takeCoupon, and takeCoupon hands each answer to onTakeAnswer, which picks the view's
 * reaction by return code. All subscriptions go into one CompositeDisposable that clear empties.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import androidx.fragment.app.FragmentActivity
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.data.model.php.PhpResponse
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Loads the shop coupon and takes it. With take-direct set (the member went to log in from the
 * take button), the next load of a logged-in member takes the coupon if it is still available.
 */
class ShopCouponDetailPresenter(
    private val view: ShopCouponDetailContract.View,
    private val repo: ShopCouponDetailRepoImp,
    private val couponId: Long,
) : ShopCouponDetailContract.Presenter {
    private val disposables = CompositeDisposable()
    private var couponItem: PhpCouponItem? = null
    private var takeDirect = false

    override fun formatDate(date: Long): String = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(date))

    override fun setTakeDirect(isTakeDirect: Boolean) {
        takeDirect = isTakeDirect
    }

    override fun isTakeDirect(): Boolean = takeDirect

    override fun getCouponItem(): PhpCouponItem? = couponItem

    override fun getCouponId(): Long = couponId

    override fun shareCoupon(activity: FragmentActivity, description: String, link: String, contentId: Long) {
        repo.shareCoupon(description, link)
    }

    /**
     * Clearing disposes the pending requests but leaves the CompositeDisposable usable, so loads
     * can start again afterwards.
     */
    override fun clear() = disposables.clear()

    override fun isLoggedIn(): Boolean = LoginStatusHelper.isLoggedIn()

    override fun loadCoupon() {
        view.showProgress()
        disposables.add(
            repo.loadCoupon(couponId).subscribe({ answer ->
                view.hideProgress()
                val item = answer.Data
                // A non-Success code or a missing Data is shown as an error with the server
                // message, possibly empty, and leaves couponItem as it was.
                if (answer.ReturnCode != "Success" || item == null) {
                    view.showErrorMessage(answer.Message.orEmpty())
                    return@subscribe
                }
                couponItem = item
                view.showCouponInfo(item)
                view.showCouponDetail(item)
                if (item.coupon.count_limit == null) view.hideCouponCount()
                if (item.coupon.is_vip) view.showVipBadge()
                if (item.coupon.is_family) view.showFamilyDesc()
                view.setTakeButtonListener()
                view.bindTakeButton(item)
                // The flag is cleared before the status check, so a later reload never takes
                // again, even when this item was not Available and nothing was taken.
                if (takeDirect && isLoggedIn()) {
                    takeDirect = false
                    if (item.status == "Available") takeCoupon(item)
                }
            }, { error ->
                view.hideProgress()
                view.showErrorMessage(error.message.orEmpty())
            }),
        )
    }

    override fun takeCoupon(item: PhpCouponItem) {
        view.showLoading()
        disposables.add(
            repo.takeCoupon(item.content.id).subscribe({ answer ->
                view.hideLoading()
                onTakeAnswer(answer)
            }, { error ->
                view.hideLoading()
                // Unlike a failed load, a failed take also asks the view to refresh the take
                // button state.
                view.showErrorMessage(error.message.orEmpty())
                view.updateTakeButtonState()
            }),
        )
    }

    private fun onTakeAnswer(answer: PhpResponse<PhpCouponItem>) {
        val taken = answer.Data
        // A Success answer without Data falls to the else branch, which shows the message and
        // refreshes the button.
        when {
            answer.ReturnCode == "Success" && taken != null -> {
                // The taken copy replaces the loaded item, so getCouponItem returns the server's
                // answer from the take.
                couponItem = taken
                view.onCouponReceived(taken)
            }
            answer.ReturnCode == "AlreadyTaken" -> view.showCouponTaken()
            // RunOut and Expired both disable the button, whereas the other failures refresh its
            // state.
            answer.ReturnCode == "RunOut" -> {
                view.disableTakeButton()
                view.showTakenOverDialog()
            }
            answer.ReturnCode == "Expired" -> {
                view.disableTakeButton()
                view.showErrorMessage(answer.Message.orEmpty())
            }
            else -> {
                view.showErrorMessage(answer.Message.orEmpty())
                view.updateTakeButtonState()
            }
        }
    }
}
