package com.torlanix.streaming

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.core.ui.NyWebView

/**
 * Shows the page's web view (the one [controller] drives). The same web view comes back after
 * picture-in-picture, so it is taken out of its former holder first.
 */
@Composable
fun TorlaNixStreamingComposeWebView(
    controller: NyWebController,
    modifier: Modifier,
    webViewProvider: () -> NyWebView,
) {
    AndroidView(
        factory = {
            webViewProvider().also { view -> (view.parent as? ViewGroup)?.removeView(view) }
        },
        modifier = modifier,
    )
}
