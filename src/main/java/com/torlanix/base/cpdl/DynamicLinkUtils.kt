package com.torlanix.base.cpdl

import com.google.gson.JsonObject
import com.torlanix.base.api.ShopApiService

/** Where a shared link was shared from, sent along as its utm parameters. */
data class AnalyticsInfo(val source: String, val medium: String, val campaign: String)

data class DynamicLinkParameters(val link: String, val analyticsInfo: AnalyticsInfo? = null)

object DynamicLinkUtils {
    /** A short link for [parameters] from the shop's link service; the long link when it fails. */
    suspend fun createDynamicLink(parameters: DynamicLinkParameters): String = runCatching {
        ShopApiService.get().createShortLink(JsonObject().apply { addProperty("link", linkOf(parameters)) })
            .get("shortLink").asString
    }.getOrDefault(linkOf(parameters))

    private fun linkOf(parameters: DynamicLinkParameters): String = parameters.analyticsInfo?.let {
        "${parameters.link}?utm_source=${it.source}&utm_medium=${it.medium}&utm_campaign=${it.campaign}"
    } ?: parameters.link
}
