package com.torlanix.core.web.core

import android.annotation.SuppressLint
import android.webkit.WebView

/** Drives one WebView of the app: its settings, the JS bridge its pages call, and what it loads. */
class NyWebController {
    var webView: WebView? = null
        private set

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun attach(webView: WebView, bridge: Any) {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(bridge, BRIDGE_NAME)
        this.webView = webView
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    companion object {
        /** The name the app's pages reach the bridge under (window.TorlaNixApp). */
        const val BRIDGE_NAME = "TorlaNixApp"
    }
}
