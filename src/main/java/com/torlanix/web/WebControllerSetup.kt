package com.torlanix.web

import android.app.Activity
import com.torlanix.core.web.core.NyWebController

/** Readies the controller's web view for the shop's pages shown in [activity] (scripts, storage). */
@Suppress("UNUSED_PARAMETER")
fun NyWebController.setupWithActivity(activity: Activity) {
    val view = webView ?: return
    view.settings.javaScriptEnabled = true
    view.settings.domStorageEnabled = true
}
