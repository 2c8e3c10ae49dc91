/*
 * Shows a card's SKUs as a row of text chips that report taps by index. setup discards and
 * rebuilds every chip on each call. The listener is looked up when a chip is tapped, so setting a
 * new one also reaches chips that already exist.
 */
package com.torlanix.productcard.view.salepagegroup

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.productcard.data.ProductCardSku

/** A card that shows its group items (SKUs) for picking. */
interface ProductCardGroupView {
    val salePageGroupView: SalePageGroupView
}

/** One chip per group item; the picked one is highlighted. */
class SalePageGroupView(context: Context) : LinearLayout(context) {

    private var onGroupItemClick: ((Int) -> Unit)? = null

    fun setOnGroupItemClickListener(listener: (skuPosition: Int) -> Unit) {
        onGroupItemClick = listener
    }

    fun setup(skus: List<ProductCardSku>, selected: Int?) {
        removeAllViews()
        skus.forEachIndexed { index, sku ->
            addView(TextView(context).apply {
                text = sku.name
                setPadding(12, 4, 12, 4)
                // A null selected marks no chip, and so does an index past the end of the list.
                isSelected = index == selected
                setTextColor(if (isSelected) Color.WHITE else Color.DKGRAY)
                setBackgroundColor(if (isSelected) Color.DKGRAY else Color.TRANSPARENT)
                setOnClickListener { onGroupItemClick?.invoke(index) }
            })
        }
    }
}
