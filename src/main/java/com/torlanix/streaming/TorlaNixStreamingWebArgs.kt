package com.torlanix.streaming

import android.os.Bundle

/** The stream page's arguments: the live session and the page URL shown for it. */
data class TorlaNixStreamingWebArgs(
    val liveSessionId: String,
    val url: String,
) {
    companion object {
        const val KEY_LIVE_SESSION_ID = "liveSessionId"
        const val KEY_URL = "url"

        @JvmStatic
        fun fromBundle(bundle: Bundle): TorlaNixStreamingWebArgs = TorlaNixStreamingWebArgs(
            requireNotNull(bundle.getString(KEY_LIVE_SESSION_ID)) { "Required argument liveSessionId is missing" },
            requireNotNull(bundle.getString(KEY_URL)) { "Required argument url is missing" },
        )
    }
}
