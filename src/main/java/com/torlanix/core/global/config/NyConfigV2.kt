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

    /** The most a promotion basket may hold (its total price) for one shipment. */
    @JvmStatic
    fun getShipmentLimitRange(): Int = 20000

    @JvmStatic
    var recaptchaSiteKey: String = "torlanix-login"

    @JvmStatic
    var lineChannelId: String = "torlanix-line"

    /** The page of the puzzle (slide) captcha, relative to [apiBaseUrl]. */
    @JvmStatic
    var puzzleCaptchaPath: String = "captcha/puzzle"

    private var market: String = "TW"

    /** The shop's market (country code, e.g. "TW", "MY"). */
    @JvmStatic
    fun getMarket(): String = market

    @JvmStatic
    fun setMarket(value: String) {
        market = value
    }

    object CustomUi {
        @JvmStatic
        var squareCorner: Boolean = false

        @JvmStatic
        fun isSquareCorner(): Boolean = squareCorner
    }

    @JvmStatic
    var webDebugEnabled: Boolean = false

    @JvmStatic
    fun isWebDebugEnabled(): Boolean = webDebugEnabled

    /** The shop's referral id, the <refId> segment of its ref links (/ref/<refId>/...). */
    @JvmStatic
    fun refId(): String = "torlanix"

    /** The shop's key for the member services (audiences, registration). */
    @JvmStatic
    fun getAuthKey(): Long = 1001L

    /** Shops with the gold-heart brand show its logo instead of their own. */
    @JvmStatic
    var isGoldHeartOn: Boolean = false

    /** Shops with branding show it on their list screens. */
    @JvmStatic
    var brandingEnabled: Boolean = true

    /** Product cards of a list are rebuilt from the shop's card settings before they are shown. */
    @JvmStatic
    var productCardTransformEnabled: Boolean = false

    fun isProductCardTransformEnabled(): Boolean = productCardTransformEnabled

    @JvmStatic
    var tagRecommendEnabled: Boolean = false
}
