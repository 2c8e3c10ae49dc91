package com.torlanix.web

import android.webkit.CookieManager

/** Keeps the web view's cookies in step with the app. */
class WebViewCookieProcessor {

    /** Writes the web view's cookies to storage, so pages loaded next see them. */
    fun flushCookies() {
        CookieManager.getInstance().flush()
    }
}
