package com.torlanix.productcard.repo

import android.content.Context
import com.torlanix.productcard.data.ProductCardViewOption

/** The shop's product card settings. */
class ProductCardConfig(context: Context?) {
    fun getViewOption(): ProductCardViewOption = ProductCardViewOption(showAddToCartButton = true, showFavoriteButton = true)
}
