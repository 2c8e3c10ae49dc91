package com.torlanix.module.login.puzzlecaptcha

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.jsievent.appinfo.PuzzleRequiredInfo

/**
 * The puzzle captcha page. It asks the app for [PuzzleRequiredInfo] through
 * window.TorlaNixApp.getAppInfo(), and reports through onPuzzleResult(json) with
 * {success, challenge, validate}; the result is handed back and the popup closes.
 */
@Composable
fun PuzzleCaptchaWebView(
    webController: NyWebController,
    closePopup: () -> Unit,
    onGetResult: (Boolean, String, String) -> Unit,
    onRequireAppInfo: () -> PuzzleRequiredInfo,
) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            WebView(context).also { webView ->
                webController.attach(webView, PuzzleBridge(webView, closePopup, onGetResult, onRequireAppInfo))
                webController.loadUrl(NyConfigV2.apiBaseUrl + NyConfigV2.puzzleCaptchaPath)
            }
        },
    )
}

/** The JS bridge of the puzzle page; its calls come on a background thread and are posted to the view. */
class PuzzleBridge(
    private val webView: WebView,
    private val closePopup: () -> Unit,
    private val onGetResult: (Boolean, String, String) -> Unit,
    private val onRequireAppInfo: () -> PuzzleRequiredInfo,
) {
    private val gson = Gson()

    @JavascriptInterface
    fun getAppInfo(): String = gson.toJson(onRequireAppInfo())

    @JavascriptInterface
    fun onPuzzleResult(json: String) {
        val result = runCatching { gson.fromJson(json, JsonObject::class.java) }.getOrNull()
        val success = result?.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val challenge = result?.get("challenge")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        val validate = result?.get("validate")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        webView.post {
            onGetResult(success && challenge.isNotEmpty() && validate.isNotEmpty(), challenge, validate)
            closePopup()
        }
    }
}
