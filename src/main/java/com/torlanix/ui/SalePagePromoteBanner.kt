/*
 * A vertical list of text lines, one per promotion title, rebuilt from scratch on every
 * setPromotions call.
 */
package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion

/** The promotions that apply to a category, one line each. */
class SalePagePromoteBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun setPromotions(promotions: List<ShopCategoryPromotion>, categoryId: Int) {
        // Clearing first keeps repeated calls from stacking lines; an empty list leaves the banner
        // empty.
        removeAllViews()
        promotions.forEach { addView(TextView(context).apply { text = it.title }) }
    }
}
