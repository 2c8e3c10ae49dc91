/*
 * Robolectric tests open the sale-page list the way the router does, against the fake shop served
 * by ShopServerRule, and assert what SalePageListFragment shows and starts: paging, refresh, the
 * empty state, sorting, filtering, list mode, sub-category navigation, promotions, sharing and
 * scroll-to-top. open navigates through NyRouteDestinations, builds a ProductListActivity from the
 * intent the application was asked to start, and waits for the category name and for the progress
 * bar to hide. list lays the RecyclerView out 1000 by 20000 pixels so that every bound row becomes
 * a child, and cards, cardTitles, texts and click all read that laid-out tree. Each opened
 * controller is torn down after the test, and the presenter's page size is restored.
 */
package com.torlanix.category

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.torlanix.R
import com.torlanix.TorlaNixApp
import com.torlanix.base.router.args.SalePageListFragmentArgs
import com.torlanix.base.router.args.salePageListBundle
import com.torlanix.base.router.args.salePageListRoute
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.category.salepagelist.SalePageListPresenter
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.ProductReelsActivity
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.testing.ShopServerRule
import com.torlanix.testing.awaitMain
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class SalePageListTest {
    @get:Rule
    val shop = ShopServerRule()

    private val app = ApplicationProvider.getApplicationContext<TorlaNixApp>()

    /**
     * Keeps every controller that open builds, so close can take each one down even when a test
     * opens several screens.
     */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<ProductListActivity>>()

    /** Destroying the screens releases their video cards from the shared activation manager. */
    @After
    fun close() {
        // pageSize is shared across tests; a test that lowers it would otherwise change paging in
        // every later test.
        SalePageListPresenter.pageSize = 20
        // Controllers are moved through pause and stop before destroy, in the order the framework
        // would use.
        opened.forEach { it.pause().stop().destroy() }
    }

    /** Opens a category the way a sub-category tap does and waits for its first page. */
    private fun open(categoryId: Int): SalePageListFragment {
        // navigate starts an activity on the application; the shadow records the intent, and
        // nextStartedActivity takes it off that record on the next line.
        NyRouteDestinations.toContentRedirect(salePageListRoute(), salePageListBundle(categoryId)).navigate(app)
        val controller = Robolectric.buildActivity(ProductListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        opened += controller
        val activity = controller.get()
        // single() fails the test if the activity hosts no fragment or more than one.
        val fragment = activity.supportFragmentManager.fragments.single() as SalePageListFragment
        // The fragment's view may still be null at the first check, hence the safe calls; the wait
        // ends only once both the category name and the hidden progress bar are in place.
        awaitMain { fragment.categoryName != null && fragment.view?.findViewById<View>(R.id.progressbar)?.visibility == View.GONE }
        return fragment
    }

    private fun SalePageListFragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
        // measure(0, 0) passes UNSPECIFIED for both sides; the following layout fixes the size so
        // that many rows fit.
        measure(0, 0)
        layout(0, 0, 1000, 20000)
    }

    /**
     * Rows that are not product cards, such as banners and headers, are dropped by mapNotNull.
     */
    private fun SalePageListFragment.cards() = list().let { l -> (0 until l.childCount).mapNotNull { l.getChildAt(it) as? ProductCardGridView } }

    private fun SalePageListFragment.cardTitles() = cards().map { it.titleView.text.toString() }

    /**
     * Lists the view and all of its descendants depth first, the parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    private fun click(root: View, text: String) {
        // first throws if no TextView carries exactly this text; the idle then runs any work the
        // click posted.
        views(root).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Takes the next started intent off the shadow's record; the !! fails the test if that intent
     * has no extras.
     */
    private fun startedCategoryId() =
        SalePageListFragmentArgs.fromBundle(shadowOf(app).nextStartedActivity.extras!!).categoryId

    @Test
    fun firstPagePagingRefreshAndEmpty() {
        // With two products per page, the four products in category 10 need a second page request.
        SalePageListPresenter.pageSize = 2
        val fragment = open(10)
        val title = (fragment.activity as AppCompatActivity).supportActionBar!!.customView.findViewById<TextView>(R.id.actionbar_shop_text)
        assertEquals("Apparel", title.text)
        assertFalse(fragment.gaPending)
        // Two pages of two: the second is asked for by the load-more listener as the list lays out.
        awaitMain { fragment.cardTitles().size == 4 }
        assertEquals(listOf("Linen Shirt", "Canvas Tote", "Wool Scarf", "Winter Coat"), fragment.cardTitles())
        // Refresh reloads the category; afterwards the list must settle at four cards again.
        fragment.onRefresh()
        awaitMain { fragment.cardTitles().size == 4 }
        // A recreated view (detach and attach, as back from the back stack) shows the list again.
        fragment.parentFragmentManager.run { beginTransaction().detach(fragment).commitNow(); beginTransaction().attach(fragment).commitNow() }
        awaitMain { fragment.cardTitles().size == 4 }

        // Category 30 is expected to come back with no products, which should show the empty image
        // in place of the list.
        val empty = open(30)
        assertEquals(View.VISIBLE, empty.requireView().findViewById<View>(R.id.salepagelist_empty_img).visibility)
        assertEquals(View.GONE, empty.requireView().findViewById<View>(R.id.recyclerview).visibility)
    }

    private fun SalePageListFragment.orderSheet(): View {
        // The sort sheet is added as a child fragment tagged "TagOrder"; the idle lets that
        // transaction and the view creation run.
        orderByButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return childFragmentManager.findFragmentByTag("TagOrder")!!.requireView()
    }

    @Test
    fun sortReloadsInTheChosenOrderWithOneScreenView() {
        // Collects each logged message that starts with "screen_view" through a Kermit writer, so
        // the test can count screen-view reports.
        val screenViews = mutableListOf<String>()
        val writer = object : LogWriter() {
            override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                if (message.startsWith("screen_view")) screenViews += message
            }
        }
        // The writer is registered globally, so the finally block removes it again even when an
        // assertion fails.
        Logger.addLogWriter(writer)
        try {
            val fragment = open(10)
            // Opening the category must report exactly one screen view, carrying the category name
            // and its id.
            assertEquals(listOf("screen_view SalePageCategory Apparel 10"), screenViews)
            val sheet = fragment.orderSheet()
            assertTrue("Recommended ✓" in texts(sheet))
            click(sheet, "Price: high to low")
            // The sort change reloads asynchronously; waiting for the expected first title shows
            // the new order has arrived.
            awaitMain { fragment.cardTitles().firstOrNull() == "Winter Coat" }
            assertEquals(listOf("Winter Coat", "Wool Scarf", "Linen Shirt", "Canvas Tote"), fragment.cardTitles())
            assertEquals("Price: high to low", fragment.orderByButtonText.text)
            fragment.onRefresh()
            awaitMain { fragment.view?.findViewById<View>(R.id.progressbar)?.visibility == View.GONE && fragment.cardTitles().size == 4 }
            // Neither the sort change nor the refresh may report a second screen view.
            assertEquals(1, screenViews.size)
        } finally {
            // Restores the writer list without this writer, leaving any other registered writers
            // in place.
            Logger.setLogWriters(Logger.config.logWriterList - writer)
        }
    }

    /** A category that is not curatorable comes newest first, and the sort sheet ticks Newest. */
    @Test
    fun defaultOrderIsSentAndTicked() {
        // Category 11 is expected to arrive newest first, with the button and the sheet both
        // naming that order.
        val fragment = open(11)
        awaitMain { fragment.cardTitles().size == 2 }
        assertEquals(listOf("Winter Coat", "Linen Shirt"), fragment.cardTitles())
        assertEquals("Newest", fragment.orderByButtonText.text)
        assertTrue("Newest ✓" in texts(fragment.orderSheet()))
    }

    @Test
    fun filterConfirmClearAndClose() {
        val fragment = open(10)
        // Opens the filter sheet afresh each time and returns its view, since each open produces a
        // new view.
        fun sheet(): View {
            fragment.filterButton.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return fragment.childFragmentManager.findFragmentByTag("ProductFilter")!!.requireView()
        }
        var view = sheet()
        // Ticks one filter option; the filter only applies once confirm is pressed.
        click(view, "Cash on delivery")
        view.findViewById<Button>(R.id.product_filter_confirm_button).performClick()
        awaitMain { fragment.cardTitles() == listOf("Linen Shirt") }
        // The button label counts the applied filters, one here.
        assertEquals("Filter(1)", fragment.filterButtonText.text)
        // Clear then close keeps the applied filter; clear then confirm drops it.
        view = sheet()
        click(view, "Clear")
        click(view, "Close")
        // Close after Clear must leave the applied filter and the filtered list untouched.
        assertEquals(listOf("Linen Shirt"), fragment.cardTitles())
        view = sheet()
        click(view, "Clear")
        view.findViewById<Button>(R.id.product_filter_confirm_button).performClick()
        // Confirming an empty selection drops the filter, so all four products come back and the
        // count leaves the label.
        awaitMain { fragment.cardTitles().size == 4 }
        assertEquals("Filter", fragment.filterButtonText.text)
    }

    @Test
    fun listModeSwitch() {
        val fragment = open(10)
        val list = fragment.list()
        val lookup = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // Finds the first adapter position that holds a product row in either the grid or the list
        // view type, skipping headers and banners.
        fun productPosition() = (0 until list.adapter!!.itemCount).first { list.adapter!!.getItemViewType(it) in
            listOf(SalePageCategoryAdapterV3.ViewType.GRID.id, SalePageCategoryAdapterV3.ViewType.LIST.id) }
        assertEquals(1, lookup.getSpanSize(productPosition()))
        // After the switch, the same position must use the list view type and take two spans.
        fragment.radioBanner.buttonOf(SalePageListMode.LIST).performClick()
        assertEquals(SalePageCategoryAdapterV3.ViewType.LIST.id, list.adapter!!.getItemViewType(productPosition()))
        assertEquals(2, lookup.getSpanSize(productPosition()))
    }

    @Test
    fun removedListNoLongerResetsOnRestrictedChange() {
        val fragment = open(10)
        val activity = fragment.requireActivity()
        // Grabs the view model's map of live card data before the fragment goes away.
        val infos = fragment.productCardViewModel!!.getSalePageInfoLiveDataMap()
        fragment.list()
        // Counts the card updates: the current one, then none from the removed list's reset.
        var updates = 0
        // observeForever delivers the current value at once, so updates is already 1 before the
        // fragment is removed.
        infos[infos.keys.first()].observeForever { updates++ }
        // The fragment is removed first, so any card reset after this point would come from the
        // removed list.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        RestrictedProduct.showRestrictedDialog(activity) { _, _ -> }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, updates)
    }

    @Test
    fun cardAndRecommendClicksOpenTheirPages() {
        val fragment = open(10)
        // Each of the three clicks must start its own page: the card opens the web page, the reels
        // callback opens ProductReelsActivity, and the recommend item opens the web page again.
        fragment.cards().first().performClick()
        assertEquals(SalePageBundleWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val info = fragment.productCardViewModel!!.dataSource[0]!!
        fragment.categoryClickListener.onProductReelsClick(info, 0)
        assertEquals(ProductReelsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // "Craft Whisky" belongs to a recommend block row inside the same list.
        click(fragment.list(), "Craft Whisky")
        assertEquals(SalePageBundleWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun subCategoriesNavBarAndTree() {
        val fragment = open(10)
        // Tapping a sub-category must start the list for its id, read back from the started
        // intent's arguments.
        click(fragment.requireView().findViewById(R.id.container_sub_category), "Shirts")
        assertEquals(11, startedCategoryId())
        assertTrue(fragment.categoryNavBar.categoriesView.text.contains("[Apparel]"))
        fragment.categoryNavBar.treeButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The category tree opens as a fragment tagged "SalePageListCategory" in the activity's
        // manager; tapping an entry there starts that category.
        click(fragment.requireActivity().supportFragmentManager.findFragmentByTag("SalePageListCategory")!!.requireView(), "Drinks")
        assertEquals(20, startedCategoryId())
    }

    @Test
    fun promotionsRecommendBlocksAndSmartTags() {
        val fragment = open(10)
        assertEquals(listOf("10% off apparel"), texts(fragment.promoteBanner))
        assertTrue(fragment.brandingHelper.hasDiscountPromotion)
        awaitMain { fragment.smartTagView.childCount > 0 }
        // Smart tags load asynchronously and show each tag with its product count.
        assertEquals(listOf("#linen (1)", "#summer (2)", "#winter (2)"), texts(fragment.smartTagView))
        // Block A above the products; after the last page, block B.
        awaitMain { "More to explore" in texts(fragment.list()) }
        val shown = texts(fragment.list())
        // The recommend item appears twice: once in block A above the products and once in block B
        // after the last page.
        assertEquals(2, shown.count { it == "Craft Whisky" })
        // Another loadMore after the last page must not change the rows, so block B is not added a
        // second time.
        fragment.loadMore()
        awaitMain { fragment.presenter.isLoaded }
        assertEquals(shown, texts(fragment.list()))
    }

    @Test
    fun shareAndScrollToTop() {
        val fragment = open(10)
        // Triggers the share menu item through the shadow's options menu, as a tap in the action
        // bar would.
        val menu = shadowOf(fragment.requireActivity()).optionsMenu
        menu.performIdentifierAction(R.id.menu_share, 0)
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser wraps the actual share intent in EXTRA_INTENT, and the text sits on that
        // inner intent.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Apparel") && text.endsWith("/category/10"))

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        list.measure(0, 0)
        // A short 300-pixel layout leaves room to scroll 200 pixels, which should show the
        // scroll-to-top button.
        list.layout(0, 0, 1000, 300)
        list.scrollBy(0, 200)
        val toolbox = fragment.requireView().findViewById<com.torlanix.floatingtoolbox.view.FloatingToolbox>(R.id.floating_toolbox)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, toolbox.scrollToTopButton.visibility)
        toolbox.scrollToTopButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Scroll-to-top returns the list to the start, which hides the button again.
        assertEquals(View.GONE, toolbox.scrollToTopButton.visibility)
    }
}
