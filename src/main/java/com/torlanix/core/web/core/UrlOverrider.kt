package com.torlanix.core.web.core

/** Takes over a navigation of the web view: returns true when it handled [url] itself. */
fun interface UrlOverrider {
    fun overrideUrl(url: String): Boolean
}
