package com.torlanix.productcard

import com.torlanix.productcard.data.ProductCardSalePageInfo

interface OnProductCardClickListener {
    fun onCardClick(info: ProductCardSalePageInfo)

    /** A tap on a card's video, or on an image of a card that has videos. */
    fun onReelsMediaClick(info: ProductCardSalePageInfo) = onCardClick(info)

    fun onImageClick(info: ProductCardSalePageInfo) = onCardClick(info)

    fun onCardActionClick(info: ProductCardSalePageInfo) {}
}
