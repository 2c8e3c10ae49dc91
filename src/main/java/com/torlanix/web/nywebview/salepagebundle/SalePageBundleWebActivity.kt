package com.torlanix.web.nywebview.salepagebundle

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.routeargs.routeArgs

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
        webView.loadUrl(url.toString())
    }
}
