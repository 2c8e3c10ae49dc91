/*
 * Tests the search result screen opened the way a user reaches it. The test navigates the search
 * route from the application, and started builds ProductListActivity from the captured Intent,
 * then waits for its single SearchResultFragment to hide the progress bar. started sets the page
 * size to 2, so four matches arrive over two pages. The extension helpers read views, lay out the
 * list and collect card titles. Every launched activity is kept in opened and torn down after each
 * test.
 */
package com.torlanix.search

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.*
import androidx.appcompat.app.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.R
import com.torlanix.category.ProductListActivity
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.productcard.view.component.image.ProductCardVideoView
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.routeargs.argsgen.toSearchResult
import com.torlanix.search.result.*
import com.torlanix.testing.ShopServerRule
import com.torlanix.testing.awaitMain
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Short alias used by the fragment extension helpers.
 */
private typealias F = SearchResultFragment

@RunWith(AndroidJUnit4::class)
class SearchResultTest {
    @get:Rule val shop = ShopServerRule()
    @get:Rule val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Pauses, stops and destroys each launched activity so none outlives its test.
     */
    @After fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * awaitMain with a condition that is already true, used as a single settle step.
     */
    private fun idle() = awaitMain { true }

    private fun started(): F {
        // Two per page means the four matches for "a" need a second page before all titles appear.
        SearchResultViewModel.pageSize = 2
        // Consumes the last Intent started from the application, so each navigation must come just
        // before this call.
        val a = Robolectric.buildActivity(ProductListActivity::class.java, shadowOf(app).nextStartedActivity).setup().also(opened::add)
        val f = a.get().supportFragmentManager.fragments.single() as F
        // isShown is false once the progress bar is hidden, which marks the end of the first load.
        awaitMain { !f.v(R.id.progressbar).isShown }
        return f
    }

    private fun open(word: String) = NyRouteDestinations.toSearchResult(word).navigate(app).let { started() }

    private fun F.v(id: Int): View = requireView().findViewById(id)
    private fun F.text(id: Int) = (v(id) as android.widget.TextView).text.toString()
    private fun F.list() = v(R.id.recyclerview) as RecyclerView
    /**
     * A forced measure and a tall layout make the RecyclerView create a child for every card
     * before they are collected.
     */
    private fun F.cards() = list().apply { measure(0, 0); layout(0, 0, 1000, 20000) }
        .children.filterIsInstance<ProductCardGridView>().toList()
    private fun F.titles() = cards().map { it.titleView.text.toString() }

    private fun click(root: View, text: String) {
        // findViewsWithText matches views whose text contains the given string, ignoring case; the
        // first match is clicked, and no match throws.
        ArrayList<View>().apply { root.findViewsWithText(this, text, View.FIND_VIEWS_WITH_TEXT) }.first().performClick()
        idle()
    }

    /**
     * Opens a sheet with its button, then clicks each text in order inside the child fragment
     * tagged with sheet.
     */
    private fun F.pick(button: Int, sheet: String, vararg texts: String) {
        v(button).performClick()
        idle()
        texts.forEach { click(childFragmentManager.findFragmentByTag(sheet)!!.requireView(), it) }
    }

    /**
     * Compares only the simple class name of the next started activity, and consumes it.
     */
    private fun opens(n: String) = assertEquals(n, shadowOf(app).nextStartedActivity.component!!.className.substringAfterLast('.'))

    @Test
    fun firstPagesAndRefresh() {
        val f = open("a")
        assertEquals("Search: a", (f.activity as AppCompatActivity).supportActionBar!!.title)
        assertEquals("Found 4 products", f.text(R.id.salepage_list_count_title))
        awaitMain { f.titles().size == 4 }
        // With all four results already loaded, loading more adds nothing.
        f.loadMore()
        assertEquals(4, f.titles().size)
        // Sets the refreshing flag as a swipe would, so the wait can check that the refresh clears
        // it.
        f.getRefreshLayout()!!.isRefreshing = true
        f.onRefresh()
        awaitMain { !f.isRefreshing() && f.titles().size == 4 }
        // A recreated view (detach and attach, as from the back stack) gets the list again.
        f.parentFragmentManager.run { beginTransaction().detach(f).commitNow(); beginTransaction().attach(f).commitNow() }
        awaitMain { f.titles().size == 4 }
    }

    @Test
    fun sortFilterAndListMode() {
        val f = open("a")
        f.pick(R.id.salepage_list_orderby_button, "TagOrder", "Price: high to low")
        // Sorting by descending price puts the coat first.
        awaitMain { f.titles().firstOrNull() == "Winter Coat" }
        f.pick(R.id.salepage_list_filter_button, "TagFilter", "Line Pay", "Confirm")
        awaitMain { f.titles() == listOf("Wool Scarf") }
        // The filter button counts active filters: one choice gives "Filter(1)".
        assertEquals("Filter(1)", f.text(R.id.salepage_list_filter_button_text))
        f.pick(R.id.salepage_list_filter_button, "TagFilter", "Clear", "Confirm")
        awaitMain { f.titles().size == 4 }
        assertEquals("Filter", f.text(R.id.salepage_list_filter_button_text))
        (f.v(R.id.salepage_list_radiogroup) as ViewGroup).getChildAt(2).performClick()
        assertEquals(1, (f.list().layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun noResultHotKeywordsRecommended() {
        val f = open("zzz")
        // A search with no matches shows the empty layout instead of the list.
        assertEquals(View.VISIBLE, f.v(R.id.empty_layout).visibility)
        awaitMain { (f.v(R.id.search_hotsuggest_view) as ViewGroup).childCount == 3 }
        awaitMain { runCatching { compose.onNodeWithText("You may also like").assertExists() }.isSuccess }
        compose.onNodeWithText("Winter Coat 3900").assertExists()
        // Clicking a hot keyword starts a new search, which started picks up from its Intent.
        click(f.v(R.id.search_hotsuggest_view), "Coat")
        assertEquals(listOf("Winter Coat"), started().titles())
    }

    @Test
    fun clicksVideoTopRestricted() {
        val f = open("a")
        awaitMain { f.titles().size == 4 } // the second page, which replaces the cards' data when it comes
        f.cards()[0].performClick()
        // A plain card opens the bundle web page.
        opens("SalePageBundleWebActivity")
        val video = f.cards()[1].imageView.getCurrentViewItem() as ProductCardVideoView
        video.performClick()
        // Clicking the card video opens reels, and the card's own player is then attached.
        opens("ProductReelsActivity")
        awaitMain { video.playerView.player != null }
        // Shrinking the list to 300 px and scrolling 200 px brings up the scroll-to-top button;
        // clicking it returns to the top and hides it.
        f.list().apply { layout(0, 0, 1000, 300) }.scrollBy(0, 200)
        idle()
        val top = (f.v(R.id.search_floating_toolbox) as FloatingToolbox).scrollToTopButton
        assertEquals(View.VISIBLE, top.visibility)
        top.performClick()
        idle()
        assertEquals(View.GONE, top.visibility)

        // The card view model is looked up on the fragment, and its first item is renamed to "T".
        ViewModelProvider(f)[ProductCardViewModel::class.java].dataSource.run { this[0] = this[0]!!.copy(title = "T") }
        RestrictedProduct.showRestrictedDialog(f.requireActivity()) { _, _ -> }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
        // Once the restricted dialog is confirmed, the list shows the edited title, so the cards
        // read from the data source this view model holds.
        assertEquals("T", f.titles().first())
    }
}
