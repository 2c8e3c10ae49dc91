package com.torlanix.analytics

import android.util.Log

/** Sends the app's analytics; here screen names go to the log. */
class AnalyticsManager private constructor() {

    fun sendScreenName(screenName: String) {
        Log.i("Analytics", "screen: $screenName")
    }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
