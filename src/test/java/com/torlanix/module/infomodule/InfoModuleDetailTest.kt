/*
 * Opens info-module detail screens (article, album, video and area) through the real route against
 * the stub shop server, then checks what the loaded page shows. open navigates, builds the started
 * activity and polls until the fragment container shows any text. It returns the activity together
 * with that text, so a test can check the text or look at the views. texts reads only shown views
 * and skips buttons, checkboxes and empty strings, so favourite toggles and blank labels stay out
 * of the expected lists.
 */
package com.torlanix.module.infomodule

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.TorlaNixApp
import com.torlanix.base.data.enumator.TargetType
import com.torlanix.base.router.args.InfoModuleDetailArg
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.nineyirouter.routeargs.ROUTE_ARGS_KEY
import com.torlanix.module.infomodule.ui.detail.InfoModuleActivity
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toInfoModuleDetail
import com.torlanix.testing.ShopServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class InfoModuleDetailTest {
    @get:Rule
    val shop = ShopServerRule()

    private val app = ApplicationProvider.getApplicationContext<TorlaNixApp>()

    /** Opens the route as the app does; returns the screen and the texts it shows once loaded. */
    private fun open(type: TargetType, id: Int): Pair<InfoModuleActivity, List<String>> {
        NyRouteDestinations.toInfoModuleDetail(InfoModuleDetailArg(type, id)).navigate(app)
        val activity = Robolectric.buildActivity(InfoModuleActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Polls like waitFor elsewhere: drain the main looper, check, then sleep 10 ms, for up to
        // 500 tries.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val texts = texts(activity.findViewById(R.id.infomodule_fragment_container))
            // Returns the first non-empty read, so the lists compared below are what that first
            // filled pass showed.
            if (texts.isNotEmpty()) return activity to texts
            Thread.sleep(10)
        }
        throw AssertionError("nothing shown")
    }

    private fun texts(view: View): List<String> = when {
        // isShown also checks every ancestor's visibility, so text inside a hidden container is
        // left out as well.
        !view.isShown -> emptyList()
        // Button and CheckBox both extend TextView, so they are filtered out by type after their
        // text has been read.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view !is android.widget.Button && view !is android.widget.CheckBox }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun articleShowsItsVisibleProductsAndShares() {
        val (activity, texts) = open(TargetType.Article, 11)
        // The expected order is the title line first, then each product's name and its price.
        assertEquals(listOf("Caring for linen", "▶", "Linen Shirt", "NT$880", "Canvas Tote", "NT$450"), texts)
        val favourites = activity.findViewById<ViewGroup>(R.id.infomodule_detail_list).children
            .filterIsInstance<ProductCardGridView>().map { it.favoriteButton.isChecked }.toList()
        // Each product is one ProductCardGridView, and the favourite state of each card comes from
        // the stub's data.
        assertEquals(listOf(false, true), favourites)
        shadowOf(activity).clickMenuItem(R.id.menu_share)
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The link is the stub server's base URL plus the type path and id, with shopId 1.
        assertEquals("Caring for linen\n${shop.server.baseUrl()}v2/infomodule/article/11?shopId=1", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun eachTypeShowsItsOwnItemAndAWrongTypeShowsTheError() {
        assertEquals(listOf("Autumn lookbook", "1 / 3", "▶", "Wool Scarf", "NT$1200"), open(TargetType.Album, 12).second)
        assertEquals(listOf("How the scarf is woven", "▶", "Wool Scarf", "NT$1200"), open(TargetType.Video, 13).second)
        // An area has no item of its own: the products of its infos, each once, hidden ones left out.
        val (area, texts) = open(TargetType.Area, 14)
        assertEquals(listOf("▶", "Linen Shirt", "NT$880"), texts.take(3))
        // The adapter count includes every item, even items the RecyclerView has not laid out,
        // which texts cannot see.
        assertEquals(4, area.findViewById<RecyclerView>(R.id.infomodule_detail_list).adapter!!.itemCount)
        // Id 12 is served as an album, so asking for it as a video gets a 404, and the screen
        // shows that exception's text.
        assertEquals(listOf("retrofit2.HttpException: HTTP 404 Not Found"), open(TargetType.Video, 12).second)
    }

    @Test
    fun productTapOpensThatProductsPage() {
        val (activity) = open(TargetType.Article, 11)
        // Clicks the last card, which here is the second product.
        activity.findViewById<ViewGroup>(R.id.infomodule_detail_list).children.filterIsInstance<ProductCardGridView>().last().performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals("com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity", page.component!!.className)
        // The route args arrive as a Serializable under ROUTE_ARGS_KEY, and salePageId is a
        // String.
        assertEquals("102", (page.getSerializableExtra(ROUTE_ARGS_KEY) as SalePageBundleWebArgs).salePageId)
    }
}
