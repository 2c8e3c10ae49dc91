/*
 * Turns a coupon's status string into the button's label, click action and enabled look. setup
 * stores the coupon and the use callback and draws the state at once. The take listener is read
 * while the state is drawn, so set it before setup or updateState. showTaken and disable switch
 * the button off outside that mapping. Every enabled change passes through setEnabled, which also
 * applies the shop's enabled or disabled style.
 */
package com.torlanix.module.coupon.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.R

/**
 * The shop coupon's action by its state: take it, use the member's copy, or a disabled label
 * (used, all taken, expired).
 */
class ShopCouponDetailBottomButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    private var takeListener: View.OnClickListener? = null
    private var item: PhpCouponItem? = null
    private var onUse: () -> Unit = {}

    fun setOnTakeClickListener(listener: View.OnClickListener) {
        takeListener = listener
    }

    fun setup(item: PhpCouponItem, onUse: () -> Unit) {
        this.item = item
        this.onUse = onUse
        updateState()
    }

    /** Shows the state of the coupon last set up. */
    fun updateState() {
        val item = item ?: return
        // Any status other than the four named ones falls to the take action.
        val (label, action) = when (item.status) {
            "Taken" -> R.string.coupon_use_now to View.OnClickListener { onUse() }
            "Used" -> R.string.coupon_state_used to null
            "RunOut" -> R.string.coupon_state_run_out to null
            "Expired" -> R.string.coupon_state_expired to null
            else -> R.string.coupon_take to takeListener
        }
        setText(label)
        setOnClickListener(action)
        // The button is enabled exactly when there is an action. Used, RunOut and Expired are
        // disabled, and so is the take case while no take listener has been set.
        setEnabled(action != null)
    }

    fun showTaken() {
        setText(R.string.coupon_already_taken)
        disable()
    }

    fun disable() {
        setOnClickListener(null)
        setEnabled(false)
    }

    /**
     * This also runs from disable and updateState, so the style always follows the enabled flag.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) CmsColor.getInstance().applyButtonStyle(this) else CmsColor.getInstance().applyDisabledStyle(this)
    }
}
