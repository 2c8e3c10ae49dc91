package com.torlanix.productcard.view.component.image

import com.torlanix.productcard.data.ProductCardImagePage

/** [imageRatio] is the pager's height over its width. */
data class ProductCardImageViewData(
    val imageInfo: ProductCardImageInfo,
    val imageRatio: Double = 1.0,
    val coverRatio: Double = 1.0,
)

data class ProductCardImageInfo(
    val pages: List<ProductCardImagePage>,
    val isRestricted: Boolean = false,
    val cover: ProductCardImageCover? = null,
)

/** A frame image laid over the card's media. */
data class ProductCardImageCover(val imageUrl: String)
