package com.torlanix.core.analytics.crashlytics

import android.util.Log

/** The app's crash-report log. The crash service is not part of this build: entries go to the local log. */
class NyCrashlytics private constructor() {

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "non-fatal: ${throwable.message}", throwable)
    }

    companion object {
        const val TAG = "NyCrashlytics"
        private val instance = NyCrashlytics()

        @JvmStatic
        fun getInstance(): NyCrashlytics = instance
    }
}
