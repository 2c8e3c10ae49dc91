/*
 * Robolectric tests of PromoteDetailActivity and its PromoteDetailFragment, opened through
 * SchemeRouter against ShopServerRule data in which promotions 1 to 4 cover different cases. Views
 * are found by walking the whole tree with views(). waitFor polls the main looper and treats a
 * throwing condition as false, because notices, pages and basket totals arrive from background
 * loads. list picks the child PromoteSalePageListFragment that belongs to the ViewPager2's current
 * page, and rows reads its sale page titles. Basket checks match the start of the summary: item
 * count, total, discount and result, then the rule reached or the next rule.
 */
package com.torlanix.module.promotion.ui.v3

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.tabs.TabLayout
import com.torlanix.TorlaNixApp
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.registration.ui.RegistrationCampaignActivity
import com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoActivity
import com.torlanix.module.promotion.ui.v3.salepagelist.PromoteSalePageListFragment
import com.torlanix.testing.ShopServerRule
import com.torlanix.web.WebActivity
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class PromoteDetailTest {
    @get:Rule
    val shop = ShopServerRule()

    private val app = ApplicationProvider.getApplicationContext<TorlaNixApp>()
    /**
     * Set by each open call; waitForStarted and the result test read started intents from it.
     */
    private lateinit var activity: PromoteDetailActivity

    private fun waitFor(condition: () -> Boolean) {
        // Up to 500 rounds of idle plus 10 ms sleep, about five seconds.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition may throw while the dialog or views are not there yet, for example a
            // failed cast or a null view.
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Opens the promotion through the app's link, as SchemeRouter does. */
    private fun open(id: Int): PromoteDetailFragment {
        // Starts the promotion's intent on the application; the next line builds the activity from
        // that intent.
        SchemeRouter.navigateToPromotionDetail(app, id, null, false)
        activity = Robolectric.buildActivity(PromoteDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The detail fragment is expected to be the activity's first fragment.
        return activity.supportFragmentManager.fragments.first() as PromoteDetailFragment
    }

    /**
     * Pre-order walk, with the root first and then each child's subtree; index lookups such as
     * views(list(f))[2] depend on this order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.children?.flatMap { views(it) }?.toList() ?: emptyList())

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun click(root: View, text: String) =
        views(root).last { it is TextView && it.text.toString() == text && it.isEnabled }.performClick()

    /**
     * The cast throws if the latest dialog is not an AlertDialog, which waitFor treats as "not
     * yet".
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Confirms the latest dialog and runs the work it posts.
     */
    private fun ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The list of the selected group's page. */
    private fun list(f: PromoteDetailFragment): View {
        // Pager index 0 maps to tab id "A" and index 1 to "B".
        val tab = listOf("A", "B")[f.requireView().findViewById<ViewPager2>(R.id.promote_engine_view_pager).currentItem]
        return f.childFragmentManager.fragments.filterIsInstance<PromoteSalePageListFragment>().first { it.getTabId() == tab }.requireView()
    }

    private fun rows(f: PromoteDetailFragment) =
        views(list(f)).filterIsInstance<TextView>().filter { it.id == R.id.promotion_sale_page_title }.map { it.text.toString() }

    private fun basket(f: PromoteDetailFragment) = text(f.requireView(), R.id.basket_summary)

    @Test
    fun opensPromotionWithGroupTabsPagesAndCategories() {
        val f = open(1)
        // Promotion 1 shows two notices in turn; each must be confirmed before the next appears.
        waitFor { dialogText() == "One offer per order" }
        ok()
        waitFor { dialogText() == "Gifts while stocks last" }
        ok()
        val root = f.requireView()
        assertEquals("Mix and match", text(root, R.id.promotion_detail_title))
        assertEquals("• Buy 2 pieces, save 100\n• Buy 4 pieces, save 300", text(root, R.id.promotion_detail_rules))
        assertTrue(text(root, R.id.promotion_detail_countdown).startsWith("Ends in"))
        val tabs = root.findViewById<TabLayout>(R.id.promotion_engine_tab_layout)
        // The empty group "Coming soon" is left out.
        assertEquals(listOf("Clothes Hot", "Drinks"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabText).text.toString() })
        // Pages of 3: the first page fits the screen, so the load-more listener fetches the second.
        waitFor { rows(f).size == 5 }
        // Opens the category picker as a list dialog.
        click(list(f), "Category: All")
        waitFor { dialog().listView != null }
        // Position 2 of the picker narrows the list to a single row.
        dialog().listView.performItemClick(null, 2, 0)
        waitFor { rows(f) == listOf("Craft Whisky  2600") }
        tabs.getTabAt(1)!!.select()
        // On the second tab the bar reads "Category: Drinks" and the list shows the same single
        // row.
        waitFor { rows(f) == listOf("Craft Whisky  2600") && text(list(f), R.id.promotion_category_bar) == "Category: Drinks" }
        // Back to all categories on this tab, and straight to the first tab while that page loads.
        click(list(f), "Category: Drinks")
        waitFor { dialog().isShowing && dialog().listView != null }
        dialog().listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The tab is selected right after the reset, so the first tab must end with its full five
        // rows.
        tabs.getTabAt(0)!!.select()
        waitFor { rows(f).size == 5 }
    }

    @Test
    fun basketAddsBySkuDialogDirectlyAndFromTheWebPage() {
        val f = open(1)
        waitFor { rows(f).size == 5 }
        // Clears the latest dialog so later dialog() calls only see new ones.
        ShadowDialog.reset()
        // The view at walk index 2 of the list opens the sale page in SalePageBundleWebActivity.
        views(list(f))[2].performClick()
        assertEquals(SalePageBundleWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Canvas Tote has one sku: added directly; the server prices it and names the next rule.
        views(list(f)).filter { it.id == R.id.promotion_add_to_basket }[1].performClick()
        // One Canvas Tote: 450 with no discount, and one more piece is needed for the first rule.
        waitFor { basket(f).startsWith("1 items · 450 − 0 = 450\nNext: 1 more pieces to: Buy 2 pieces, save 100") }
        // Linen Shirt has three skus: the sku dialog; "L" goes into the basket.
        views(list(f)).filter { it.id == R.id.promotion_add_to_basket }[0].performClick()
        val sku = { (f.childFragmentManager.findFragmentByTag("TagSKU") as DialogFragment).requireView() }
        waitFor { views(sku()).any { it is TextView && it.text == "L" } }
        click(sku(), "L")
        // The L shirt costs 1330 − 450 = 880; two pieces reach "save 100", giving 1330 − 100 =
        // 1230.
        waitFor { basket(f).startsWith("2 items · 1330 − 100 = 1230\nReached: Buy 2 pieces, save 100") }
        // Craft Whisky is a bundle: its web page's result comes back to the basket.
        views(list(f)).filter { it.id == R.id.promotion_add_to_basket }[3].performClick()
        val web = waitForStarted(SalePageBundleWebActivity::class.java)
        val page = Robolectric.buildActivity(SalePageBundleWebActivity::class.java, web).setup().get()
        // Two whiskies at 2600 each add 5200: 1330 + 5200 = 6530, and four pieces reach "save
        // 300", giving 6230.
        page.addToBasket("""{"salePageId":104,"saleProductSkuId":1041,"qty":2,"skuProperty":"700ml","price":2600,"title":"Craft Whisky"}""")
        // Passes the bundle page's result code and intent to the detail activity as its activity
        // result.
        shadowOf(activity).receiveResult(web, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        waitFor { basket(f).startsWith("4 items · 6530 − 300 = 6230") }
        // Removing the shirt and checking out.
        f.basketLayoutDelete(1)
        click(dialog().window!!.decorView, "Delete")
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { basket(f).startsWith("3 items · 5650 − 100 = 5550") }
        click(f.requireView(), "Checkout")
        val checkout = shadowOf(app).nextStartedActivity
        assertEquals(PromoteDetailActivity::class.java.name, checkout.component!!.className)
        // The default is true, so this passes only when the extra is set to false.
        assertTrue(checkout.getBooleanExtra("com.torlanix.promotion.isShowShoppingCart", true).not())
    }

    /** Waits until [target] is started for a result, and returns its intent. */
    private fun waitForStarted(target: Class<*>): Intent {
        var intent: Intent? = null
        waitFor {
            // generateSequence stops at the first null, so each poll consumes every start queued
            // so far.
            intent = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
                .firstOrNull { it.component?.className == target.name }
            intent != null
        }
        shadowOf(app).clearNextStartedActivities()
        return intent!!
    }

    /**
     * Clicks the delete button of the basket row at the given index.
     */
    private fun PromoteDetailFragment.basketLayoutDelete(index: Int) =
        views(requireView()).filter { it.id == R.id.basket_item_delete }[index].performClick()

    @Test
    fun detailInfoRegistrationAndExtraPurchaseLinks() {
        val f = open(1)
        waitFor { text(f.requireView(), R.id.promotion_detail_title) == "Mix and match" }
        // Opens the rules page for a result, which is built here to check its text.
        f.requireView().findViewById<View>(R.id.promotion_detail_link).performClick()
        val info = waitForStarted(PromotionDetailInfoActivity::class.java)
        val infoPage = Robolectric.buildActivity(PromotionDetailInfoActivity::class.java, info).setup().get()
        assertTrue(infoPage.findViewById<TextView>(R.id.promotion_detail_info_text).text.contains("Buy 4 pieces, save 300"))
        f.requireView().findViewById<View>(R.id.promotion_detail_register).performClick()
        assertEquals(RegistrationCampaignActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Opening promotion 2 replaces the activity field.
        val extra = open(2)
        waitFor { text(extra.requireView(), R.id.promotion_detail_title) == "Spend and add" }
        extra.requireView().findViewById<View>(R.id.promotion_detail_cart_extra_purchase_view).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun memberOnlyPromotionSendsToLogin() {
        open(3)
        // Promotion 3 is member-only; confirming the notice should start LoginMainActivity.
        waitFor { dialogText() == "Please log in to see this promotion" }
        ok()
        assertEquals(LoginMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun countdownEndClosesTheScreen() {
        open(4)
        // The title is read null-safely because earlier dialogs may have no title view.
        waitFor { dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "This promotion has ended" }
        ok()
        // Confirming the ended notice finishes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addFailuresShowStatusAndMaximum() {
        val f = open(1)
        waitFor { rows(f).size == 5 }
        ShadowDialog.reset()
        views(list(f)).filter { it.id == R.id.promotion_add_to_basket }[2].performClick()
        // The item at index 2 is sold out, and the add fails with a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "Sold out" }
        // Adds size S three times; each round waits until the sku dialog is gone and the progress
        // bar hidden.
        repeat(3) {
            views(list(f)).filter { it.id == R.id.promotion_add_to_basket }[0].performClick()
            val sku = { (f.childFragmentManager.findFragmentByTag("TagSKU") as DialogFragment).requireView() }
            waitFor { views(sku()).any { it is TextView && it.text == "S" } }
            click(sku(), "S")
            waitFor { f.childFragmentManager.findFragmentByTag("TagSKU") == null && !f.requireView().findViewById<View>(R.id.promote_progressbar).isShown }
        }
        // The third add is refused at the maximum of 2.
        waitFor { ShadowToast.getTextOfLatestToast() == "At most 2 of this item" }
        // Two S shirts at 880 each give 1760, and two pieces reach "save 100".
        assertTrue(basket(f).startsWith("2 items · 1760 − 100"))
    }
}
