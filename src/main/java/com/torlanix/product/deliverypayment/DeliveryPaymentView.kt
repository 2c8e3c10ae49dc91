/*
 * Builds a vertical list of text rows for a sale page's delivery types and payment types, then
 * adds a close button that notifies the dismiss listener. Each bind rebuilds the whole view.
 */
package com.torlanix.product.deliverypayment

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.R
import com.torlanix.data.model.salepagev2info.SalePageWrapper

/** The delivery and payment ways of a sale page, with a close button. */
class DeliveryPaymentView(context: Context) : LinearLayout(context) {

    interface OnDismissListener {
        fun onDismiss()
    }

    private var onDismissListener: OnDismissListener? = null

    init {
        orientation = VERTICAL
    }

    fun bind(salePage: SalePageWrapper) {
        // Clears the earlier rows so that binding again replaces the content instead of appending
        // to it.
        removeAllViews()
        section(R.string.product_delivery_title, salePage.deliveryTypes.orEmpty())
        section(R.string.product_payment_title, salePage.payTypes.orEmpty())
        addView(Button(context).apply {
            setText(R.string.product_delivery_payment_close)
            // The listener is read when the button is clicked, so it may be set before or after
            // bind.
            setOnClickListener { onDismissListener?.onDismiss() }
        })
    }

    private fun section(title: Int, items: List<String>) {
        addView(TextView(context).apply { setText(title) })
        // An empty list, including a null one that bind turned empty, shows a single 'none' row.
        items.ifEmpty { listOf(context.getString(R.string.product_delivery_payment_none)) }
            .forEach { item -> addView(TextView(context).apply { text = item }) }
    }

    fun setOnDismissListener(listener: OnDismissListener) {
        onDismissListener = listener
    }
}
