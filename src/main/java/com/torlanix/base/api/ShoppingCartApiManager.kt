/*
 * Adds a SKU of a sale page to the cart by posting a JSON body built from the arguments and the
 * stored member code.
 */
package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.data.model.apiresponse.ReturnCode

object ShoppingCartApiManager {
    suspend fun addToCart(salePageId: Long, skuId: Long, quantity: Int): ReturnCode =
        ShopApiService.get().addToCart(
            JsonObject().apply {
                addProperty("salePageId", salePageId)
                addProperty("skuId", skuId)
                addProperty("quantity", quantity)
                // The code is read at call time and is sent even when it is empty.
                addProperty("memberCode", MemberStorage.getMemberCode())
            },
        )
}
