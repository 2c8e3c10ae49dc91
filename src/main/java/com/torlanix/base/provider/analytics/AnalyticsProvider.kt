package com.torlanix.base.provider.analytics

import co.touchlab.kermit.Logger

/** Sends screen views to the app's analytics; here they are written to the log. */
class AnalyticsProvider private constructor() {

    fun trackScreen(screenName: String) {
        Logger.withTag("Analytics").i { "screen_view $screenName" }
    }

    companion object {
        private val instance = AnalyticsProvider()

        @JvmStatic
        fun getInstance(): AnalyticsProvider = instance
    }
}
