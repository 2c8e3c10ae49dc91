package com.torlanix.productcard.repo

import android.content.Context
import com.torlanix.productcard.data.ProductCardViewOption

/** The shop's product card settings. */
class ProductCardConfig(context: Context?) {
    fun getViewOption(): ProductCardViewOption = ProductCardViewOption(showAddToCartButton = true, showFavoriteButton = true)

    fun cardOption(): ProductCardViewOption = getViewOption()

    /** Tag lists show the recommend blocks only when the shop turns them on. */
    fun isRecommendEnabled(): Boolean = com.torlanix.core.global.config.NyConfigV2.tagRecommendEnabled
}
