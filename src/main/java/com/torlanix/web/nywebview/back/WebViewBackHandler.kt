/*
 * Wraps a back callback that is enabled from the start. While the controller can go back, it runs
 * the replaceable onBack action; otherwise it passes the press on to the dispatcher.
 */
package com.torlanix.web.nywebview.back

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import com.torlanix.core.web.core.NyWebController

/** Takes the back press while the web view has pages to go back to. */
class WebViewBackHandler(
    private val controller: NyWebController,
    private val dispatcher: OnBackPressedDispatcher,
) {
    private var onBack: () -> Unit = { controller.goBack() }

    val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (controller.canGoBack()) {
                onBack()
            } else {
                // Disabling itself for the re-dispatch stops the dispatcher from calling this
                // callback again, which would loop. It is re-enabled afterwards.
                isEnabled = false
                dispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    fun setOnBackListener(listener: () -> Unit) {
        onBack = listener
    }
}
