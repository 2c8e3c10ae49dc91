package com.torlanix.streaming

import android.app.Activity
import android.net.Uri
import com.torlanix.core.web.core.UrlOverrider

/**
 * Keeps the stream page when the page heads for the shop's login page: the stream is reloaded
 * (its cookies flushed again) instead, while the page is still open and has a stream URL.
 */
class TorlaNixStreamingLoginUrlOverrider(
    private val currentUrl: () -> String?,
    private val activity: Activity,
    private val reload: () -> Unit,
) : UrlOverrider {

    override fun overrideUrl(url: String): Boolean {
        val isLogin = Uri.parse(url).lastPathSegment.equals(LOGIN_PATH_SEGMENT, ignoreCase = true)
        if (!isLogin || currentUrl() == null || activity.isFinishing) return false
        reload()
        return true
    }

    private companion object {
        const val LOGIN_PATH_SEGMENT = "login"
    }
}
