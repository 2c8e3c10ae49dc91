/*
 * Shows a streaming page in a web view inside a Compose screen, and swaps it for a native video
 * view while the activity is in picture-in-picture mode. Launch arguments come from the intent
 * extras. They seed the view model's repository and are passed to switchTo on first composition
 * and on each new intent. loadStreamingUrl then loads the view model's current URL. The web view
 * and its controller are built lazily, so the first load starts when the composed web view first
 * asks for its view. Picture-in-picture parameters follow the scaffold's layout bounds, and
 * stopping while in picture-in-picture or receiving the close event ends the whole task.
 */
package com.torlanix.streaming

import android.app.PictureInPictureParams
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.util.Rational
import android.view.View
import android.webkit.WebView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.compose.dpToSp
import com.torlanix.base.compose.iconFontFamily
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.analytics.debug.SesameDoor
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.web.core.NyWebController
import com.torlanix.core.web.core.ui.NyWebView
import com.torlanix.module.base.R
import com.torlanix.theme.setThemeContent
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.setupWithActivity

class TorlaNixStreamingWebActivity : AppCompatActivity() {

    /**
     * Built on first access through a factory whose repository wraps the args read at that moment,
     * so the intent must already carry extras when the view model is first touched.
     */
    private val viewModel: TorlaNixStreamingViewModel by viewModels { createViewModelFactory() }
    /**
     * Shared by the web view, the URL overrider and every load. Because it is lazy, onDestroy
     * creates it just to destroy it if nothing touched it before.
     */
    private val webController: NyWebController by lazy { createWebController() }
    private val cookieProcessor: WebViewCookieProcessor = WebViewCookieProcessor()
    /**
     * Compose state written by onPictureInPictureModeChanged. Reading it in buildContent
     * recomposes between the web view and the native picture-in-picture video.
     */
    private val inPictureInPicture = mutableStateOf(false)
    /**
     * Scaffold bounds in root coordinates, refreshed on every layout pass and used as both the
     * source hint and the aspect ratio.
     */
    private var pipSourceRect = Rect()
    /**
     * Creating this view also wires the controller and runs the first loadStreamingUrl, so the
     * first read of webView decides when the page starts loading.
     */
    private val webView: NyWebView by lazy { createWebView() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A close request from PipManager ends the task the same way onStop does once the
        // picture-in-picture window is dismissed.
        PipManager.closePipEvent.observe(this) { onPipFinish(it) }
        enableEdgeToEdge()
        setThemeContent {
            buildScaffold()
        }
    }

    @Composable
    private fun buildScaffold() {
        // This runs once per entry into composition. New intents re-run switchTo from onNewIntent
        // instead.
        LaunchedEffect(Unit) {
            viewModel.switchTo(streamingArgs)
        }
        val fontFamily = font
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onGloballyPositioned { coordinates ->
                    pipSourceRect = coordinates.boundsInRoot().toAndroidRect()
                    // Rebuilding the params on each layout keeps the hint and ratio in step with
                    // the real bounds, so auto-enter uses the latest values.
                    updatePictureInPictureParams()
                },
            containerColor = Color.Transparent,
        ) { buildContent(innerPadding = it, font = fontFamily) }
    }

    @Composable
    private fun buildContent(
        innerPadding: PaddingValues,
        font: FontFamily,
    ) {
        Box(
            modifier = Modifier
                .background(Color.Black)
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // Remembered before the branch, so the state survives switching between the video and
            // the web view below.
            val pipVideoState = rememberPipVideoState(viewModel.pipVideoSource, inPictureInPicture)
            if (inPictureInPicture.value) {
                TorlaNixStreamingPipVideo(Modifier.fillMaxSize(), pipVideoState)
            } else {
                // The view is handed over as a lambda, so webView and its first load are created
                // only when this composable asks for it.
                TorlaNixStreamingComposeWebView(webController, Modifier.fillMaxSize(), { webView })
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 12.dp, end = 16.dp)
                ) {
                    // Tapping the close control asks for confirmation instead of leaving at once.
                    Text(
                        text = stringResource(R.string.ico_close),
                        modifier = Modifier
                            .background(
                                color = colorResource(R.color.cms_color_white)
                                    .copy(alpha = 0.8f),
                                shape = CircleShape
                            )
                            .padding(6.dp)
                            .clickable { showLeaveDialog() },
                        color = colorResource(R.color.cms_color_black),
                        fontSize = dpToSp(24.dp),
                        fontFamily = font,
                    )
                }
            }
        }
    }

    private val font: FontFamily
        @Composable get() = iconFontFamily()

    /**
     * Returns the params it just applied, though the layout callback only needs the side effect.
     */
    private fun updatePictureInPictureParams(): PictureInPictureParams {
        // With an empty rect, as before any layout, the ratio is null. Otherwise bounds of 1080 by
        // 3000 give 0.36, below 100/239 (about 0.418), and are raised to 100:239, while 1080 by
        // 2400 (0.45) passes unchanged.
        return PictureInPictureParams.Builder()
            .setAutoEnterEnabled(true)
            .setSourceRectHint(pipSourceRect)
            // The system rejects ratios outside 1:2.39 to 2.39:1, so very wide or tall bounds take
            // the nearest allowed one.
            .setAspectRatio(if (pipSourceRect.isEmpty) null else Rational(pipSourceRect.width(), pipSourceRect.height())
                .coerceIn(Rational(100, 239), Rational(239, 100)))
            .build().also {
                // Applying the params right away lets the system auto-enter picture-in-picture
                // with them when the user leaves the app.
                setPictureInPictureParams(it)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        webController.destroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent first makes streamingArgs read the new extras before switchTo
        // and the reload use them.
        setIntent(intent)
        viewModel.switchTo(streamingArgs)
        // Reloads in the existing web view rather than creating a new one.
        loadStreamingUrl()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Only the flag changes here; the layout swap happens through recomposition.
        inPictureInPicture.value = isInPictureInPictureMode
    }

    override fun onStop() {
        super.onStop()
        // The picture-in-picture window was dismissed, so close the whole task
        if (inPictureInPicture.value) {
            finishAndRemoveTask()
        }
    }

    private val streamingArgs: TorlaNixStreamingWebArgs
        get() {
            // Both checks fail fast with IllegalStateException, so the activity must be started
            // with extras; the view model factory depends on this too.
            val currentIntent = intent ?: throw IllegalStateException("Activity $this has null intent")
            val extras = currentIntent.extras ?: throw IllegalStateException("Activity $this has null extras")
            // The generated args class is created through its static fromBundle factory
            return TorlaNixStreamingWebArgs::class.java
                .getMethod("fromBundle", Bundle::class.java)
                .invoke(null, extras) as TorlaNixStreamingWebArgs
        }

    /**
     * The listener passed here calls finish, so confirming leaves with the exit animation set in
     * finish.
     */
    private fun showLeaveDialog() {
        DialogUtils.showAlertDialog(
            this,
            null,
            getString(com.torlanix.R.string.streaming_leave_alert_msg),
            null,
            DialogInterface.OnClickListener { _, _ ->
                finish()
            },
            "",
            null,
            true,
            null,
        )
    }

    /**
     * Each load flushes cookies, loads the view model's current URL, reports it through clickUrl,
     * then clears the back history. It runs when the web view is first created, on each new intent
     * and through the overrider's reload callback.
     */
    private fun loadStreamingUrl() {
        flushCookies()
        // The cast requires currentUrl to hold a non-null String at this point.
        webController.loadUrl(viewModel.currentUrl.value as String)
        viewModel.clickUrl()
        webController.clearHistory()
    }

    private fun flushCookies() {
        cookieProcessor.flushCookies()
    }

    override fun finish() {
        super.finish()
        // Set right after super.finish so the closing transition uses these animations instead of
        // the default.
        overridePendingTransition(
            com.torlanix.R.anim.none_anim,
            R.anim.leave_right
        )
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The repository keeps the args from the first intent even after onNewIntent; later args
        // reach the view model only through switchTo.
        return TorlaNixStreamingViewModelFactory(TorlaNixStreamingRepo(streamingArgs))
    }

    private fun createWebController(): NyWebController {
        return NyWebController.newInstance()
    }

    private fun createWebView(): NyWebView {
        // Black background, no overscroll effect or vertical scrollbar, and media playback allowed
        // without a user gesture.
        val nativeWebView = WebView(this).apply {
            setBackgroundColor(android.graphics.Color.BLACK)
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            settings.setMediaPlaybackRequiresUserGesture(false)
        }
        return NyWebView(
            context = this,
            nativeWebView = nativeWebView,
        ).apply {
            // The controller is installed before setupWebController, which loads the first URL
            // through it.
            installController(webController)
            setupWebController()
        }
    }

    private fun setupWebController() {
        // The overrider reads the current URL through a lambda at call time and can reload through
        // loadStreamingUrl.
        webController.addUrlOverrider(
            TorlaNixStreamingLoginUrlOverrider(
                { this.viewModel.currentUrl.value },
                this,
                { loadStreamingUrl() },
            )
        )
        webController.setupWithActivity(this)
        // Turned on when either the web debug config or SesameDoor reports true.
        webController.enableGodMode(NyConfigV2.isWebDebugEnabled() || SesameDoor.isOpened())
        loadStreamingUrl()
    }

    private fun onPipFinish(it: Unit) {
        finishAndRemoveTask()
    }
}
