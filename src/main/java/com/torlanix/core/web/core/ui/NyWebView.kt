package com.torlanix.core.web.core.ui

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.torlanix.core.web.core.NyWebController

/** The app's web view: holds the platform [nativeWebView] that a [NyWebController] drives. */
class NyWebView(context: Context, val nativeWebView: WebView) : FrameLayout(context) {

    init {
        addView(nativeWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun installController(controller: NyWebController) {
        controller.attach(nativeWebView)
    }
}
