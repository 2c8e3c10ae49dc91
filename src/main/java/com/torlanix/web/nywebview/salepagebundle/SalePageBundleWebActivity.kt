package com.torlanix.web.nywebview.salepagebundle

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.web.nywebview.jsireceiver.triggerapp.AppAddToBasketEventData

/** The shop's bundle web page for a sale page (choosing items to add to the cart or basket). */
class SalePageBundleWebActivity : AppCompatActivity() {

    private val args by routeArgs<SalePageBundleWebArgs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        val url = Uri.parse(NyConfigV2.apiBaseUrl).buildUpon()
            .appendEncodedPath("web/salepagebundle")
            .appendQueryParameter("salePageId", args.salePageId)
            .appendQueryParameter("shopId", args.shopId.ifEmpty { NyConfigV2.shopId.toString() })
            .appendQueryParameter("action", args.action)
            .build()
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, "TorlaNixApp")
        webView.loadUrl(url.toString())
    }

    /** The page's JS bridge: what it added to the basket ([AppAddToBasketEventData] JSON) goes back as the result. */
    @JavascriptInterface
    fun addToBasket(json: String) {
        setResult(RESULT_OK, Intent().putExtra("data", Gson().fromJson(json, AppAddToBasketEventData::class.java)))
        finish()
    }
}
