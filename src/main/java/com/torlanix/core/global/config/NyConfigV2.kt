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

    /** Shops with the gold-heart brand show its logo instead of their own. */
    @JvmStatic
    var isGoldHeartOn: Boolean = false
}
