/*
 * Exercises product-page building blocks under Robolectric against the test shop server from
 * ShopServerRule: the CMS product-list repository, the shop-logo view, the cart-page add button
 * and the delivery/payment sheet. Each test uses a bare AppCompatActivity as host and loads real
 * sale pages from the server through salePage. Results are read either directly or after the main
 * looper has been drained with idle or polled with awaitMain. Stock, favourites and titles are
 * properties of the server's fixture data, so the expected values here follow that data.
 */
package com.torlanix.product

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.R
import com.torlanix.base.api.SalePageApiManager
import com.torlanix.base.utils.ImageLoader
import com.torlanix.cms.dcplugin.model.*
import com.torlanix.cms.dcplugin.productcard.ProductListRepository
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.customui.sectionview.CustomUIShopLogoView
import com.torlanix.data.model.customui.screen.page.section.CustomUIShopLogoData
import com.torlanix.product.addshoppingcart.ShoppingCartAddShoppingCartBtn
import com.torlanix.product.data.SalePageListingAdditionalInfo
import com.torlanix.product.deliverypayment.DeliveryPaymentDialogFragment
import com.torlanix.retrofit.graphql.*
import com.torlanix.testing.ShopServerRule
import com.torlanix.testing.awaitMain
import com.torlanix.ui.AddShoppingCartButton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ProductPartsTest {
    @get:Rule
    val server = ShopServerRule()

    /**
     * JUnit makes a new instance of the class for each test, so every test gets a freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * runBlocking turns the suspending API call into a plain value, using the shop id from
     * NyConfigV2.
     */
    private fun salePage(id: Long) = runBlocking { SalePageApiManager.getSalePage(NyConfigV2.shopId, id) }

    /**
     * Runs only tasks already due on the main looper; delayed work needs idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun productListRepositoryReadsSalePagesAndMapsTheCmsTitle() = runBlocking {
        val repo = ProductListRepository()
        // The result keeps the requested order (105 before 101) and leaves out 999 and 106, for
        // which the server gives no listed page.
        assertEquals(listOf(105L, 101L), repo.getSalePageListByIds("105,999,106,101", false, false).map { it.salePageId })
        assertEquals(listOf("Winter Coat", "Canvas Tote"), repo.getSalePageListByShopCategory(10, "Newest", 2).map { it.title })
        // A page starting at index 3 returns only the one product left past that point, not five.
        assertEquals(listOf("Canvas Tote"), repo.getSalePageListByShopCategory(10, "PriceDesc", 5, startIndex = 3).map { it.title })
        // An unknown category gives an empty list, not an error.
        assertTrue(repo.getSalePageListByShopCategory(99, "Newest", 5).isEmpty())
        // Favourite ids come back as strings, not longs.
        assertEquals(listOf("102"), repo.getFavoriteSalePageIds())
        // The block title hides only once loading ended with no products; it never carries the background image.
        val space = repo.toCmsSpaceInfo(CmsSpaceInfo(backgroundImageUrl = "bg.png", paddingTop = 8))
        val title = CmsTitleInfo("New in", true, CmsTitleTextStyleInfo("#000", "center", 16))
        // An empty RecommendProductWrapper stands for a loaded block with no products.
        val hidden = repo.toCmsTitle(title, space, RecommendProductWrapper(), isLoading = false)
        assertTrue(hidden.isHide)
        assertNull(hidden.cmsSpaceInfo.backgroundImageUrl)
        assertFalse(repo.toCmsTitle(title, space, RecommendProductWrapper(), isLoading = true).isHide)
    }

    @Test
    fun shopLogoShowsTheCustomUrlOrTheDefaultLogo() {
        val view = CustomUIShopLogoView(activity)
        view.setup(CustomUIShopLogoData("https://img.torlanix.example/logo.png"))
        // Checks the URL handed to the image loader for this ImageView rather than a decoded
        // bitmap.
        assertEquals("https://img.torlanix.example/logo.png", ImageLoader.getInstance(activity).requestedUrl(view.imageView))
        // A whitespace-only URL counts as absent, so the view sets a local drawable at once
        // instead of requesting an image.
        view.setup(CustomUIShopLogoData("  "))
        assertTrue(view.imageView.drawable != null)
    }

    @Test
    fun cartPageButtonFollowsStatusAndAddsToTheCart() {
        val button = ShoppingCartAddShoppingCartBtn(activity, null)
        // Attaching the button to the activity gives it a window, so lookups and clicks behave as
        // on screen.
        activity.setContentView(button)
        val inner = button.findViewById<AddShoppingCartButton>(R.id.shoppingcart_add_shoppingcart_button)
        // Any onClose call fails the test, because none of the pages bound below should be
        // reported as closed.
        val onClose = object : ShoppingCartAddShoppingCartBtn.IOnStatusChangeListener {
            override fun onClose() = fail("only closed pages close")
        }
        button.bindSalePage(salePage(103), null, emptyList(), SalePageListingAdditionalInfo(), onClose)
        assertEquals("Sold out" to false, inner.text.toString() to inner.isEnabled)
        // Rebinding the same button to another page replaces the sold-out state with that page's
        // status.
        button.bindSalePage(salePage(105), null, emptyList(), SalePageListingAdditionalInfo(), onClose)
        assertEquals("Not yet on sale", inner.text.toString())
        button.bindSalePage(salePage(101), null, emptyList(), SalePageListingAdditionalInfo(), onClose)
        assertEquals("Add to cart" to true, inner.text.toString() to inner.isEnabled)
        // The add request is asynchronous, so the toast is polled for rather than read at once.
        inner.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Added to cart" }
        // A second add of the same item also succeeds, which makes two toasts in all.
        inner.performClick()
        awaitMain { ShadowToast.shownToastCount() == 2 }
        // Size S has 2 in stock: the third one is refused by the server.
        inner.performClick()
        // The server's refusal comes back as a toast naming the size, not as a dialog.
        awaitMain { ShadowToast.getTextOfLatestToast() == "S is sold out" }
    }

    @Test
    fun deliveryPaymentSheetShowsTheProductsWaysAndCloses() {
        val sheet = DeliveryPaymentDialogFragment.newInstance(salePage(101))
        sheet.show(activity.supportFragmentManager, "delivery")
        // show commits the fragment asynchronously; draining the looper lets the sheet build its
        // view.
        idle()
        // Only direct TextView children of the sheet's root are collected, in layout order, so
        // nested texts would not appear.
        val texts = (sheet.view as android.view.ViewGroup).children.filterIsInstance<TextView>().map { it.text.toString() }.toList()
        assertEquals(listOf("Delivery", "Home delivery", "Convenience store pickup", "Payment", "Credit card", "Cash on delivery", "Close"), texts)
        // true means the sheet handled Back itself by dismissing.
        assertTrue(sheet.onBackPressed())
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("delivery"))

        // Built without newInstance, the sheet has no sale page and is expected to remove itself
        // right after being shown.
        val lost = DeliveryPaymentDialogFragment()
        lost.show(activity.supportFragmentManager, "lost")
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("lost"))
    }
}
