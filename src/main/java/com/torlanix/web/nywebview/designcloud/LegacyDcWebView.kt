/*
 * Composes a full-size web view, attached to the controller when it is created, with the floating
 * toolbox view stacked on top. A separate helper flushes cookies and then loads a URL into the
 * controller.
 */
package com.torlanix.web.nywebview.designcloud

import android.app.Activity
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.core.web.core.NyWebController
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.wallet.WalletLauncher
import com.torlanix.web.WebViewCookieProcessor

/** The DesignCloud home page in a web view, with the floating toolbox over it. */
@Composable
fun LegacyDcWebView(
    deferredEventService: DeferredEventService,
    webController: NyWebController,
    isHomePage: Boolean,
    walletLauncher: WalletLauncher,
    cookieProcessor: WebViewCookieProcessor,
    floatingToolbox: FloatingToolbox,
    onWebViewReady: () -> Unit,
    onBack: () -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        // The factory runs when the view is created, not on every recomposition, so attach and
        // onWebViewReady fire once per created view.
        AndroidView({ context ->
            WebView(context).also {
                webController.attach(it)
                onWebViewReady()
            }
        }, Modifier.fillMaxSize())
        // It is composed after the web view, so the toolbox sits above it in the Box.
        AndroidView({ floatingToolbox })
    }
}

object DCWebViewUtils {
    fun launchWebView(
        activity: Activity,
        webController: NyWebController,
        cookieProcessor: WebViewCookieProcessor,
        url: String,
        walletLauncher: WalletLauncher,
        deferredEventService: DeferredEventService,
    ) {
        // Flushing before loading lets the page request see cookies the app has just written.
        cookieProcessor.flushCookies()
        webController.loadUrl(url)
    }
}
