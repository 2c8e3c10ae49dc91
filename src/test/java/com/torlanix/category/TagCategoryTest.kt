/*
 * Tests the tag-category product list through the router against the fake shop from
 * ShopServerRule. open routes to a TagCategoryFragment for the given tags, builds the started
 * ProductListActivity, and waits until the view model's empty state is known and the progress bar
 * has hidden. cards lays the RecyclerView out tall, so every bound product card is a child and
 * titles can read them in order. The tests cover paging and refresh, the empty view, a sort order
 * that survives a recreated view, list-mode span sizes, card and reels clicks, the share link, and
 * video autoplay with scroll-to-top. Each opened controller is destroyed and the view model's page
 * size restored after each test.
 */
package com.torlanix.category

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.category.tagcategory.TagCategoryFragment
import com.torlanix.category.tagcategory.TagCategoryViewModel
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.ProductReelsActivity
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.productcard.view.component.image.ProductCardVideoView
import com.torlanix.routeargs.argsgen.toTagCategory
import com.torlanix.testing.ShopServerRule
import com.torlanix.testing.awaitMain
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(AndroidJUnit4::class)
class TagCategoryTest {
    @get:Rule
    val shop = ShopServerRule()

    private val app = ApplicationProvider.getApplicationContext<TorlaNixApp>()
    /**
     * Keeps each controller built by open so close can take all of them down.
     */
    private val opened = mutableListOf<ActivityController<ProductListActivity>>()

    @After
    fun close() {
        // pageSize is shared across tests, so a test that lowers it must not leave it lowered.
        TagCategoryViewModel.pageSize = 20
        opened.forEach { it.pause().stop().destroy() }
    }

    /**
     * Runs every task already posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the tag list through the router and waits for its first page. */
    private fun open(vararg tags: String): TagCategoryFragment {
        // The spread turns the vararg into the array that toTagCategory takes.
        NyRouteDestinations.toTagCategory(arrayOf(*tags)).navigate(app)
        val controller = Robolectric.buildActivity(ProductListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        opened += controller
        val fragment = controller.get().supportFragmentManager.fragments.single() as TagCategoryFragment
        // The empty state is set once the first reply has been handled, whether or not it is
        // empty, so it marks the end of the first load.
        awaitMain { fragment.tagCategoryViewModel.emptyState().value != null && fragment.progressBar.visibility == View.GONE }
        return fragment
    }

    private fun TagCategoryFragment.cards(): List<ProductCardGridView> {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.measure(0, 0)
        // The tall layout lets every bound card become a child; cards that are not
        // ProductCardGridView, such as other row types, are skipped.
        recyclerView.layout(0, 0, 1000, 20000)
        return (0 until recyclerView.childCount).mapNotNull { recyclerView.getChildAt(it) as? ProductCardGridView }
    }

    private fun TagCategoryFragment.titles() = cards().map { it.titleView.text.toString() }

    @Test
    fun firstPagePagingRefreshAndEmpty() {
        // One product per page, so the two products tagged summer need a second page request.
        TagCategoryViewModel.pageSize = 1
        val fragment = open("summer")
        // Pages of one: the second is asked for by the load-more listener as the list lays out.
        awaitMain { fragment.titles().size == 2 }
        assertEquals(listOf("Canvas Tote", "Linen Shirt"), fragment.titles())
        fragment.onRefresh()
        // Also requires refreshing to be over, so the old list still on screen cannot pass the
        // wait.
        awaitMain { !fragment.isRefreshing() && fragment.titles().size == 2 }

        // An unknown tag is expected to return nothing, which should show the empty view in place
        // of the list.
        val empty = open("nothing")
        assertEquals(View.VISIBLE, empty.requireView().findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.GONE, empty.recyclerView.visibility)
    }

    @Test
    fun sortAndListMode() {
        val fragment = open("summer", "winter")
        // Two tags merge their products into one list, here in the server's default order.
        assertEquals(listOf("Winter Coat", "Canvas Tote", "Linen Shirt", "Wool Scarf"), fragment.titles())
        fragment.orderByButton.performClick()
        idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("TagOrder")!!.requireView() as android.view.ViewGroup
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.first { it.text == "Price: low to high" }.performClick()
        awaitMain { fragment.titles().firstOrNull() == "Canvas Tote" }
        assertEquals(listOf("Canvas Tote", "Linen Shirt", "Wool Scarf", "Winter Coat"), fragment.titles())
        assertEquals("Price: low to high", fragment.orderByButtonText.text)
        // A recreated view (detach and attach, as from the back stack) gets the list again.
        fragment.parentFragmentManager.run { beginTransaction().detach(fragment).commitNow(); beginTransaction().attach(fragment).commitNow() }
        // A recreated view must rebuild the list in the chosen sort order, not in the default one.
        awaitMain { fragment.titles() == listOf("Canvas Tote", "Linen Shirt", "Wool Scarf", "Winter Coat") }

        val lookup = (fragment.recyclerView.layoutManager as GridLayoutManager).spanSizeLookup
        // In grid mode a card takes one span; after switching to list mode it takes two and fills
        // the row.
        assertEquals(1, lookup.getSpanSize(0))
        fragment.radioBanner.buttonOf(SalePageListMode.LIST).performClick()
        idle()
        assertEquals(2, lookup.getSpanSize(0))
    }

    @Test
    fun cardAndReelsClicksOpenTheirPages() {
        val fragment = open("summer")
        fragment.cards().first { it.titleView.text == "Canvas Tote" }.performClick()
        assertEquals(SalePageBundleWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // For Linen Shirt the current image item is a video view; tapping it opens reels in place
        // of the web page.
        fragment.cards().first { it.titleView.text == "Linen Shirt" }.imageView.getCurrentViewItem()!!.performClick()
        assertEquals(ProductReelsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareMakesTheTagLink() {
        val fragment = open("summer", "linen")
        shadowOf(fragment.requireActivity()).optionsMenu.performIdentifierAction(R.id.menu_share, 0)
        // The share URL is produced asynchronously by the view model, so the chooser is read only
        // once it is set.
        awaitMain { fragment.tagCategoryViewModel.shareUrl().value != null }
        val chooser = shadowOf(app).nextStartedActivity
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Expects the tags run together after a single hash, then a newline, then a link under the
        // fake server's base URL.
        assertTrue(text, text.startsWith("#summerlinen\n" + shop.server.baseUrl() + "s/"))
    }

    @Test
    fun videoAutoplayAndScrollToTop() {
        val fragment = open("summer")
        val video = fragment.cards().first { it.titleView.text == "Linen Shirt" }.imageView.getCurrentViewItem() as ProductCardVideoView
        // A player is attached to the video card once the card is laid out on screen.
        awaitMain { video.playerView.player != null }
        assertNotNull(video.playerView.player)

        val list: RecyclerView = fragment.recyclerView
        // A short layout leaves room to scroll 200 pixels, enough to show the scroll-to-top
        // button.
        list.layout(0, 0, 1000, 300)
        list.scrollBy(0, 200)
        idle()
        val toolbox = fragment.requireView().findViewById<FloatingToolbox>(R.id.floating_toolbox)
        assertEquals(View.VISIBLE, toolbox.scrollToTopButton.visibility)
        toolbox.scrollToTopButton.performClick()
        idle()
        assertEquals(View.GONE, toolbox.scrollToTopButton.visibility)
    }
}
