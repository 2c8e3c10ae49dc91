package com.torlanix.core.model.productcard

import com.torlanix.productcard.data.ProductCardSku

/** A product as the card lists get it from the backend. */
data class ProductCardEntity(
    val salePageId: Long,
    val title: String,
    val price: Double,
    val imageUrls: List<String>,
    val videoUrl: String?,
    val isRestricted: Boolean,
    val skus: List<ProductCardSku>,
)
