/*
 * Thin suspend wrappers that fetch sale pages from whichever client ShopApiService.get() returns
 * for the current base URL.
 */
package com.torlanix.base.api

object SalePageApiManager {
    /** [salePageIds] is a comma-separated id list. */
    suspend fun getSalePageListByIds(
        shopId: Int,
        salePageIds: String,
        includeSalePageGroup: Boolean,
        includeInvisibleSalePage: Boolean,
    ) = ShopApiService.get().getSalePageListByIds(shopId, salePageIds, includeSalePageGroup, includeInvisibleSalePage)

    /**
     * The service takes the sale page id first, then the shop id.
     */
    suspend fun getSalePage(shopId: Int, salePageId: Long) = ShopApiService.get().getSalePage(salePageId, shopId)
}
