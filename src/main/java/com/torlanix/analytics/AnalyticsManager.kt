package com.torlanix.analytics

import android.util.Log

/** Sends the app's analytics; here screen names go to the log, the last one is kept. */
class AnalyticsManager private constructor() {

    var lastScreenName: String? = null
        private set

    fun sendScreenName(screenName: String) {
        lastScreenName = screenName
        Log.i("Analytics", "screen: $screenName")
    }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
