/*
 * Card models: a favourite flag, a sku with its stock, and the card info that resolves which sku
 * is selected.
 */
package com.torlanix.productcard.data

import com.torlanix.productcard.view.component.image.ProductCardImageViewData

data class FavoriteButtonStatus(val isFavorite: Boolean)

data class ProductCardSku(val skuId: Long, val name: String, val stock: Int)

/** What one product card shows; [selectedSkuIndex] is the group item picked on the card. */
data class ProductCardSalePageInfo(
    val salePageId: Long,
    val title: String,
    val price: Double,
    val imageViewData: ProductCardImageViewData,
    val favoriteButtonStatus: FavoriteButtonStatus? = null,
    val isRestricted: Boolean = false,
    val skus: List<ProductCardSku> = emptyList(),
    val selectedSkuIndex: Int? = null,
) {
    /**
     * An out-of-range index falls back as if no index were set. For example, index 5 with one sku
     * gives that sku, and with several skus it gives null.
     */
    val selectedSku: ProductCardSku?
        get() = selectedSkuIndex?.let { skus.getOrNull(it) } ?: skus.singleOrNull()
}
