/*
 * Answer of a sale-page list call: a nullable list of pages, each with price, media urls,
 * restriction flag, skus and status.
 */
package com.torlanix.data.model.salepage

import com.torlanix.productcard.data.ProductCardSku

class SalePageListResponse(val data: List<Data>?) {
    class Data(
        val salePageId: Long,
        val title: String,
        val price: Double,
        val imageUrls: List<String>?,
        val videoUrl: String?,
        val isRestricted: Boolean,
        val skus: List<ProductCardSku>?,
        val statusDef: String,
    )
}

/** A regular (subscription) order setting of a sale page. */
class SalePageRegularOrder
