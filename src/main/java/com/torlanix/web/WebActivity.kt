/*
 * An activity holding one web view, which loads the API base URL plus "web/" plus the route args'
 * key.
 */
package com.torlanix.web

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.routeargs.routeArgs

/** Shows the shop's web page kept under the route's key. */
class WebActivity : AppCompatActivity() {
    private val args: WebActivityArgs by routeArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // This is plain string joining, so the base URL must end in a slash for the path to join
        // correctly.
        webView.loadUrl(NyConfigV2.apiBaseUrl + "web/" + args.key)
    }
}
