package com.torlanix.core.design.cloud

import com.designcloud.app.morpheus.DesignCloudApp

class HomePageMeta(val homePagePath: String?, val existHomePage: Boolean)

class DcInitInfo(val isAvailable: Boolean, val homePageMeta: HomePageMeta?)

/** The shop's DesignCloud runtime and what its start-up reported (null until DesignCloud was set up). */
class DesignCloudAppProvider private constructor() {
    var designCloudApp = DesignCloudApp("")
    var dcInitInfo: DcInitInfo? = null

    /** True when DesignCloud came up after this screen started without it, so the app restarts into it. */
    var isDCAvailable = false

    companion object {
        private val instance = DesignCloudAppProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}

object DesignCloudUtils {
    /** Web view mode when the page path or this app version is on the shop's force-web-view list. */
    fun shouldForceWebViewMode(app: DesignCloudApp, appVersionName: String, path: String, forceWebViewList: List<String>): Boolean =
        forceWebViewList.any { it == path || it == appVersionName }
}
