/*
 * Presents a sale page's delivery and payment details in a bottom sheet. newInstance stores the
 * page in a field, and onCreateContentView builds a DeliveryPaymentView from it. If the field is
 * null, the fragment removes itself instead. onAttach sizes the sheet before its content is
 * created, and onStart reports an analytics screen name.
 */
package com.torlanix.product.deliverypayment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.ui.UiUtils
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.data.model.salepagev2info.SalePageWrapper

class DeliveryPaymentDialogFragment : NyBottomSheetDialogFragment(), BackPressedHandler{
    companion object {
        fun newInstance(salePage: SalePageWrapper): DeliveryPaymentDialogFragment {
            return DeliveryPaymentDialogFragment().apply {
                // The page is kept only in this field and is not placed in the fragment's
                // arguments.
                salePageWrapper = salePage
            }
        }
    }

    private var salePageWrapper: SalePageWrapper? = null
    private var deliveryPaymentView: DeliveryPaymentView? = null

    override fun onBackPressed(): Boolean {
        dismiss()
        // Returning true marks the back press as handled after closing the sheet.
        return true
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        salePageWrapper?.let { salePageWrapper ->
            return DeliveryPaymentView(requireContext()).apply {
                deliveryPaymentView = this
                bind(salePageWrapper)
                setOnDismissListener(object : DeliveryPaymentView.OnDismissListener {
                    override fun onDismiss() {
                        // The content view's own dismiss request closes the whole sheet, not just
                        // the view.
                        this@DeliveryPaymentDialogFragment.dismiss()
                    }
                })
            }
        } ?: run {
            // commitAllowingStateLoss lets the removal go through even if state has already been
            // saved, and an empty View is returned because this method must return a non-null
            // view.
            parentFragmentManager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
            return View(requireContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val screenHeight: Int = UiUtils.getScreenHeight(context)
        // The sheet covers the bottom three quarters of the screen
        val sheetHeight: Int = (screenHeight * 0.75).toInt()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            sheetHeight
        ).apply {
            gravity = Gravity.BOTTOM
            // For example, screenHeight 2000 gives sheetHeight 1500 and topMargin 500, so the
            // sheet's top edge sits exactly where the bottom-aligned sheet begins.
            topMargin = screenHeight - sheetHeight
        }
        setSheetLayoutParams(layoutParams)
    }

    override fun onStart() {
        super.onStart()
        // The screen name is sent on every start, so the sheet returning to the foreground reports
        // it again.
        AnalyticsManager.getInstance().sendScreenName(requireContext().getString(R.string.product_plus_ga_screen_deliver))
    }
}
