package com.torlanix.core.web.core

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Drives the app's web view: loads pages and hands each navigation to the [UrlOverrider]s first. */
class NyWebController private constructor() {

    internal var webView: WebView? = null
        private set

    private val urlOverriders = mutableListOf<UrlOverrider>()

    internal fun attach(nativeWebView: WebView) {
        webView = nativeWebView
        nativeWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return urlOverriders.any { it.overrideUrl(url) }
            }
        }
    }

    fun addUrlOverrider(overrider: UrlOverrider) {
        urlOverriders += overrider
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun clearHistory() {
        webView?.clearHistory()
    }

    /** Lets desktop tools inspect the app's web pages. */
    fun enableGodMod(enabled: Boolean) {
        WebView.setWebContentsDebuggingEnabled(enabled)
    }

    fun destroy() {
        webView?.destroy()
        webView = null
    }

    companion object {
        fun newInstance(): NyWebController = NyWebController()
    }
}
