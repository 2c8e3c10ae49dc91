/*
 * Maps a sale page from either of two list responses to a ProductCardEntity, turning missing image
 * URL and SKU lists into empty ones.
 */
package com.torlanix.category.productcardcomponent

import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.data.model.salepage.SalePageListResponse

fun convertSalePageData(data: SalePageListResponse.Data) = ProductCardEntity(
    data.salePageId, data.title, data.price, data.imageUrls.orEmpty(), data.videoUrl, data.isRestricted, data.skus.orEmpty(),
)

fun convertSalePage(salePage: SalePage) = salePage.data.let {
    ProductCardEntity(it.salePageId, it.title, it.price, it.imageUrls.orEmpty(), it.videoUrl, it.isRestricted, it.skus.orEmpty())
}
