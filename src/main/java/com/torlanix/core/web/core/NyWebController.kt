package com.torlanix.core.web.core

import android.annotation.SuppressLint
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Drives one WebView of the app: loads pages, hands each navigation to the [UrlOverrider]s first,
 * and gives the pages the JS bridge they call.
 */
class NyWebController private constructor() {

    var webView: WebView? = null
        private set

    private val urlOverriders = mutableListOf<UrlOverrider>()
    private val _webViewUrl = MutableLiveData<String>()

    /** The url of each page the web view finished loading. */
    val webViewUrl: LiveData<String> = _webViewUrl

    /** Takes over [nativeWebView]; with a [bridge], its pages reach it as window.TorlaNixApp. */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun attach(nativeWebView: WebView, bridge: Any? = null) {
        webView = nativeWebView
        nativeWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return urlOverriders.any { it.overrideUrl(url) }
            }

            override fun onPageFinished(view: WebView, url: String) {
                _webViewUrl.value = url
            }
        }
        if (bridge != null) {
            nativeWebView.settings.javaScriptEnabled = true
            nativeWebView.addJavascriptInterface(bridge, BRIDGE_NAME)
        }
    }

    fun addUrlOverrider(overrider: UrlOverrider) {
        urlOverriders += overrider
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun goTop() {
        webView?.scrollTo(0, 0)
    }

    fun goBack() {
        webView?.goBack()
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun clearHistory() {
        webView?.clearHistory()
    }

    /** Lets desktop tools inspect the app's web pages. */
    fun enableGodMode(enabled: Boolean) {
        WebView.setWebContentsDebuggingEnabled(enabled)
    }

    fun destroy() {
        webView?.destroy()
        webView = null
    }

    companion object {
        /** The name the app's pages reach the bridge under (window.TorlaNixApp). */
        const val BRIDGE_NAME = "TorlaNixApp"

        fun newInstance(): NyWebController = NyWebController()
    }
}
