package com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data

import com.torlanix.productcard.data.ProductCardSalePageInfo

/** One reel: a product with a video. */
data class ReelsViewInfo(
    val id: Long,
    val name: String,
    val videoUrl: String,
    val salePageInfo: ProductCardSalePageInfo,
)

/** Where the card's inline video was when the reels were opened, in ms. */
data class ProductVideoSyncState(val position: Long)
