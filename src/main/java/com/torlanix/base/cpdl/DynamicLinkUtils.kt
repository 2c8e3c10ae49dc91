package com.torlanix.base.cpdl

import com.google.gson.JsonObject
import com.torlanix.base.api.ShopApiService

data class DynamicLinkParameters(val link: String)

object DynamicLinkUtils {
    /** A short link for [parameters] from the shop's link service; the long link when it fails. */
    suspend fun createDynamicLink(parameters: DynamicLinkParameters): String = runCatching {
        ShopApiService.get().createShortLink(JsonObject().apply { addProperty("link", parameters.link) })
            .get("shortLink").asString
    }.getOrDefault(parameters.link)
}
