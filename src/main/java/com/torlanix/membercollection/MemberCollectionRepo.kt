/*
 * Reads, adds and removes the member's favourite sale page ids through the shop API; each call
 * suspends and any failure reaches the caller uncaught.
 */
package com.torlanix.membercollection

import com.torlanix.base.api.ShopApiService

/** The member's collection (favourite sale pages) on the server. */
class MemberCollectionRepo {
    suspend fun getCollectionSalePageIds(): List<String> =
        ShopApiService.get().getCollection().getAsJsonArray("salePageIds").map { it.asString }

    suspend fun addCollection(salePageId: Long) {
        ShopApiService.get().addCollection(salePageId)
    }

    suspend fun removeCollection(salePageId: Long) {
        ShopApiService.get().removeCollection(salePageId)
    }
}
