/*
 * Robolectric tests for the live-stream web activity. Every test opens it with a live session id
 * and a page URL, runs its main looper and Compose until idle, and checks what it handed to the
 * system through two shadows. PipParamsShadow keeps the latest picture-in-picture params and
 * FlushCountingCookieManager counts cookie flushes. Both keep their state in companion objects
 * that outlive a single test, so tests read the value right after acting or take a baseline first.
 * ShopServerRule serves the session detail, which arrives off the main thread, so
 * picture-in-picture checks poll until the video is set.
 */
package com.torlanix.streaming

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RoboCookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.testing.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Keeps the picture-in-picture params the activity sets (the system's side of the call). */
@Implements(Activity::class)
class PipParamsShadow : ShadowActivity() {
    @Implementation
    fun setPictureInPictureParams(params: PictureInPictureParams) {
        // Only the latest params are kept, so a test must read them after opening its own
        // activity.
        last = params
    }

    companion object {
        var last: PictureInPictureParams? = null
    }
}

/** Counts cookie flushes (the system's side of the call). */
@Implements(CookieManager::class)
class FlushCountingCookieManager {
    companion object {
        /**
         * This counter is never reset and keeps counting across tests, which is why tests compare
         * against a baseline read just before acting.
         */
        var flushes = 0
        /**
         * One shared manager is returned from every getInstance call, so every flush the activity
         * makes reaches this override.
         */
        private val manager = object : RoboCookieManager() {
            override fun flush() {
                flushes++
            }
        }

        @JvmStatic
        @Implementation
        fun getInstance(): CookieManager = manager
    }
}

@RunWith(AndroidJUnit4::class)
@Config(shadows = [PipParamsShadow::class, FlushCountingCookieManager::class], qualifiers = "w360dp-h640dp-mdpi")
class TorlaNixStreamingWebActivityTest {

    @get:Rule
    val server = ShopServerRule()

    /**
     * An empty rule because the tests launch the activity themselves; idle() uses it to wait for
     * Compose.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val pageUrl = "https://shop.torlanix.test/live/LS1001"

    private fun intent(sessionId: String, url: String) =
        Intent(context, TorlaNixStreamingWebActivity::class.java)
            .putExtra(TorlaNixStreamingWebArgs.KEY_LIVE_SESSION_ID, sessionId)
            .putExtra(TorlaNixStreamingWebArgs.KEY_URL, url)

    /**
     * setup() drives the activity through create, start and resume, and idle() then lets posted
     * work run.
     */
    private fun open(sessionId: String = "LS1001") =
        Robolectric.buildActivity(TorlaNixStreamingWebActivity::class.java, intent(sessionId, pageUrl)).setup()
            .also { idle() }

    private fun idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.waitForIdle()
    }

    /**
     * Depth-first search from the decor view that returns the first view of the type, or null when
     * the tree has none.
     */
    private fun <T : View> find(controller: ActivityController<*>, type: Class<T>, view: View = controller.get().window.decorView): T? =
        when {
            type.isInstance(view) -> type.cast(view)
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(controller, type, view.getChildAt(it)) }
            else -> null
        }

    /** Enters picture-in-picture as the system does, once the live session's detail has come. */
    private fun enterPip(controller: ActivityController<TorlaNixStreamingWebActivity>): VideoView {
        val activity = controller.get()
        activity.enterPictureInPictureMode(PipParamsShadow.last!!)
        activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
        // The detail comes back from the server on another thread, so each round runs the looper
        // and then sleeps 20 ms. That gives up to about 100 rounds before giving up.
        repeat(100) {
            idle()
            find(controller, VideoView::class.java)?.takeIf { shadowOf(it).videoURIString != null }?.let { return it }
            Thread.sleep(20)
        }
        // When no round found a URI, this still returns the VideoView so the test can assert it
        // has none. It throws only if there is no VideoView at all.
        return find(controller, VideoView::class.java)!!
    }

    /**
     * Calls the activity's WebViewClient directly with a main-frame GET that has a gesture. A true
     * result means the client took over the navigation.
     */
    private fun navigate(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(
        web,
        object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        },
    )

    @Test
    fun opensTheStreamPage() {
        val flushes = FlushCountingCookieManager.flushes
        val web = find(open(), WebView::class.java)!!
        assertEquals(flushes + 1, FlushCountingCookieManager.flushes)
        assertEquals(pageUrl, shadowOf(web).lastLoadedUrl)
        // The web view's history is expected to be cleared when the page is opened.
        assertTrue(shadowOf(web).wasClearHistoryCalled())
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun closeAsksToLeaveAndConfirmingFinishes() {
        val activity = open().get()
        compose.onNodeWithText("✕").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Leave the live stream?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pictureInPictureShowsTheLiveVideoAndStoppingFinishes() {
        val controller = open()
        val params = PipParamsShadow.last!!
        assertTrue(params.isAutoEnterEnabled)
        // Taken from the 360 by 640 pixel window set in @Config.
        assertEquals(Rational(360, 640), params.aspectRatio)

        val video = enterPip(controller)
        assertTrue(shadowOf(video).videoURIString!!.startsWith("https://live.torlanix.test/LS1001/playlist.m3u8?token="))
        // While in picture-in-picture the web view is expected to be gone from the view tree.
        assertNull(find(controller, WebView::class.java))

        controller.pause().stop()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun unknownSessionHasNoPipVideo() {
        val video = enterPip(open("LS9999"))
        // LS9999 is not among the server's sessions, so no playback URL reaches the video.
        assertNull(shadowOf(video).videoURIString)
    }

    @Test
    fun onlyAFinishSignalSentAfterOpeningClosesThePage() {
        // This signal is sent before the activity exists, and the next assertion expects it to be
        // ignored.
        PipManager.closePipEvent.value = Unit
        val activity = open().get()
        assertFalse(activity.isFinishing)
        PipManager.closePipEvent.value = Unit
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newIntentReloadsAndLoginUrlReloadsTheStream() {
        val controller = open()
        val otherUrl = "https://shop.torlanix.test/live/LS0900"
        controller.newIntent(intent("LS0900", otherUrl))
        val web = find(controller, WebView::class.java)!!
        assertEquals(otherUrl, shadowOf(web).lastLoadedUrl)

        // Loading another page first makes sure that, afterwards, lastLoadedUrl equals otherUrl
        // only if the stream was loaded again.
        web.loadUrl("https://shop.torlanix.test/salepage/1")
        // An ordinary shop page is not intercepted, so the web view loads it itself.
        assertFalse(navigate(web, "https://shop.torlanix.test/salepage/2"))
        val flushes = FlushCountingCookieManager.flushes
        // The login URL is intercepted: the stream URL is loaded again and the cookies are flushed
        // exactly once.
        assertTrue(navigate(web, "https://shop.torlanix.test/V2/Login?returnUrl=%2Flive"))
        assertEquals(otherUrl, shadowOf(web).lastLoadedUrl)
        assertEquals(flushes + 1, FlushCountingCookieManager.flushes)
    }

    @Test
    fun zeroSizeLayoutSetsNoAspectRatio() {
        val controller = open()
        val root = controller.get().window.decorView
        // A 0 by 0 layout would give a 0:0 ratio, so the test expects the activity to leave the
        // aspect ratio unset.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 0, 0)
        idle()
        assertNull(PipParamsShadow.last!!.aspectRatio)
    }
}
