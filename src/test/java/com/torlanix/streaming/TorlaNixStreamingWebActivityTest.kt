package com.torlanix.streaming

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.testing.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(AndroidJUnit4::class)
class TorlaNixStreamingWebActivityTest {

    @get:Rule
    val server = ShopServerRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun intent(sessionId: String, url: String) =
        Intent(context, TorlaNixStreamingWebActivity::class.java)
            .putExtra(TorlaNixStreamingWebArgs.KEY_LIVE_SESSION_ID, sessionId)
            .putExtra(TorlaNixStreamingWebArgs.KEY_URL, url)

    private fun open(sessionId: String = "LS1001", url: String = "https://shop.torlanix.test/live/LS1001") =
        Robolectric.buildActivity(TorlaNixStreamingWebActivity::class.java, intent(sessionId, url)).setup()

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private fun webView(controller: ActivityController<*>) = find(controller.get().window.decorView, WebView::class.java)!!

    @Test
    fun opensTheStreamPage() {
        val controller = open()
        shadowOf(Looper.getMainLooper()).idle()
        val web = shadowOf(webView(controller))
        assertEquals("https://shop.torlanix.test/live/LS1001", web.lastLoadedUrl)
        assertTrue(web.wasClearHistoryCalled())
    }
}
