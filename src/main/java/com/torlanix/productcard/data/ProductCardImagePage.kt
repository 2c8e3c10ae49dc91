package com.torlanix.productcard.data

/** One page of a product card's media pager. */
sealed interface ProductCardImagePage

data class ProductCardImage(
    val imageUrl: String,
    val maskImageUrls: List<String>? = null,
    val isMediaTypeVideo: Boolean = false,
) : ProductCardImagePage

data class ProductCardVideo(
    val videoUrl: String?,
    val posterImage: ProductCardImage?,
) : ProductCardImagePage

/** A video page of a restricted product: only its poster is shown. */
data class ProductCardVideoOnlyPoster(
    val posterImage: ProductCardImage?,
) : ProductCardImagePage
