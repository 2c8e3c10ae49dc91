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

    /** The shop's referral id, the <refId> segment of its ref links (/ref/<refId>/...). */
    @JvmStatic
    fun refId(): String = "torlanix"

    /** The shop's key for the member services (audiences, registration). */
    @JvmStatic
    fun getAuthKey(): Long = 1001L
}
