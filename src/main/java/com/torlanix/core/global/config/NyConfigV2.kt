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

    /** Whether lists sort each page of cards on the device too. */
    @JvmStatic
    var productSortEnabled: Boolean = false

    fun isProductSortEnabled(): Boolean = productSortEnabled

    @JvmStatic
    var tagRecommendEnabled: Boolean = false

    /** How the DesignCloud home opens: "WEBVIEW", "NATIVE" or "DEFAULT" (the shop's choice). */
    @JvmStatic
    var designCloudOpenMode: String = "DEFAULT"

    /** The DesignCloud domain and home path the shop's settings turn on; empty for the classic home. */
    @JvmStatic
    var designCloudDomain: String = ""

    @JvmStatic
    var designCloudHomePath: String = ""

    class AppSettings(
        var dcForceWebViewList: List<String> = emptyList(),
        var isInAppUpdateEnabled: Boolean = true,
    )

    @JvmStatic
    var appSettings = AppSettings()

    @JvmStatic
    var appVersionName: String = "1.0.0"

    @JvmStatic
    var appPackageName: String = "com.torlanix"

    @JvmStatic
    var isNonGooglePlay: Boolean = false

    @JvmStatic
    var isDigitalWalletEnabled: Boolean = false

    @JvmStatic
    var isMembershipCardEnabled = false

    @JvmStatic
    var isStoredValueEnabled = false

    @JvmStatic
    var isStampPointEnabled = false

    @JvmStatic
    var vipMemberDisplaySettingsJson = ""

    @JvmStatic
    var isScreenshotDetectEnabled = false

    fun setEnableMembershipCard(enable: Boolean) {
        isMembershipCardEnabled = enable
    }

    fun setEnableStoredValue(enable: Boolean) {
        isStoredValueEnabled = enable
    }

    fun setWalletSettingData(data: com.torlanix.core.model.memberzone.VIPMemberDisplaySettingsData.WalletSettingData?) {
        isDigitalWalletEnabled = data?.isDigitalWalletEnabled == true
    }

    fun setEnableStampPoint(enable: Boolean) {
        isStampPointEnabled = enable
    }

    fun setVipMemberDisplaySettings(json: String) {
        vipMemberDisplaySettingsJson = json
    }

    fun setScreenshotDetectEnable(enable: Boolean) {
        isScreenshotDetectEnabled = enable
    }
}
