package com.torlanix.core.global.config

/**
 * The shop app's settings. [apiBaseUrl] is where the shop's backend answers (REST and GraphQL);
 * it comes from the system property "torlanix.api.url" and runs and tests set it to their server.
 */
object NyConfigV2 {

    @JvmStatic
    var apiBaseUrl: String = System.getProperty("torlanix.api.url") ?: "http://localhost:8080/"

    @JvmStatic
    var shopId: Int = 1

    /** The key the FTS API (promotion registration) knows the shop by: its shop id. */
    @JvmStatic
    fun getAuthKey(): Long = shopId.toLong()
}
