/*
 * Drives the product reels screen end to end. A plain caller activity calls openProductReels, and
 * the Intent it starts is captured from Robolectric and launched with ActivityScenario. The
 * Compose UI is then driven through the empty compose rule. Rule order 0 makes the shop server the
 * outer rule, so it starts before the compose rule and stops after it. Reel loading, favourites
 * and sharing all finish asynchronously, so every check polls for up to 20 seconds.
 */
package com.torlanix.product

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.ProductReelsActivity
import com.torlanix.productcard.openProductReels
import com.torlanix.testing.ShopServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ProductReelsTest {
    @get:Rule(order = 0)
    val server = ShopServerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * assertExists throws while the node is missing; runCatching turns that into false, so
     * waitUntil keeps retrying until the text appears or time runs out.
     */
    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess
    }

    @Test
    fun reelsScreenRunsTheReelsActions() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The 5000 ms start position is expected to appear on the first reel as "Video at 5s".
        openProductReels(caller, 103, videoPosition = 5000)
        // nextStartedActivity consumes the recorded Intent, so it can be read only once.
        val intent = shadowOf(caller).nextStartedActivity
        ActivityScenario.launch<ProductReelsActivity>(intent).use { scenario ->
            // Reels come 2 at a time: 101, 103, then 104 loaded once 103 is near the end.
            waitForText("Wool Scarf")
            waitForText("Video at 5s")
            // The adapter belongs to the activity, so its ids are read inside onActivity on each
            // poll.
            compose.waitUntil(20_000) {
                var ids = emptyList<Long>()
                scenario.onActivity { ids = it.reelsAdapter.items.map { reel -> reel.id } }
                ids == listOf(101L, 103L, 104L)
            }

            // The favourite label switches from an empty to a full heart, and the server's
            // collection gains 103 after the existing 102.
            compose.onNodeWithText("♡ Favourite").performClick()
            waitForText("♥ Favourite")
            assertEquals(listOf("102", "103"), runBlocking { MemberCollectionRepo().getCollectionSalePageIds() })

            compose.onNodeWithText("Share").performClick()
            // The Elvis keeps the first captured Intent, because later polls find nothing left to
            // consume.
            var shared: Intent? = null
            compose.waitUntil(20_000) {
                scenario.onActivity { shared = shadowOf(it).nextStartedActivity ?: shared }
                shared != null
            }
            // The share is a chooser whose wrapped send Intent carries the text: the product
            // title, a newline, then a link under the server's base URL.
            val text = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text, text.startsWith("Wool Scarf\n${server.server.baseUrl()}s/"))

            // The next reel starts from 0 s; the requested start position applies only to the reel
            // that was opened.
            compose.onNodeWithText("Next").performClick()
            waitForText("Craft Whisky")
            waitForText("Video at 0s")
        }
    }
}
