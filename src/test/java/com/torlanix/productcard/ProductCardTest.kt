/*
 * Tests the product-card stack against the test shop server: the looping image pager, video
 * activation, and the favourite, cart, SKU and restricted-product flows that run from card views
 * through ProductCardViewModel to the server. Cards are built in one of two ways. cards wires
 * ProductCardGridView instances straight to a view model held by the test activity. open follows
 * the category route into ProductListActivity and reads the cards its SalePageListFragment binds.
 * Server-side results are checked through the raw cart endpoint and MemberCollectionRepo, and
 * LoginStatusHelper.login must run before any flow that needs a member. Asynchronous outcomes
 * (toasts, dialogs, started activities) are polled with awaitMain.
 */
package com.torlanix.productcard

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torlanix.R
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.router.args.salePageListBundle
import com.torlanix.base.router.args.salePageListRoute
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.category.ProductListActivity
import com.torlanix.category.SalePageListFragment
import com.torlanix.base.views.custom.InfinityViewPager
import com.torlanix.base.views.overflowindicator.OverflowIndicator
import com.torlanix.cms.dcplugin.productcard.ProductListRepository
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.nineyirouter.routeargs.ROUTE_ARGS_KEY
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.productcard.data.*
import com.torlanix.productcard.repo.ProductCardDataSource
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.productcard.view.component.image.*
import com.torlanix.productcard.view.delegate.ProductCardViewEventObserver
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.testing.ShopServerRule
import com.torlanix.testing.awaitMain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class ProductCardTest {
    @get:Rule
    val server = ShopServerRule()

    /**
     * A new instance, and so a new activity, is created for each test.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Replaces the whole content view on each call, so views shown earlier are detached.
     */
    private fun show(vararg views: View) {
        activity.setContentView(LinearLayout(activity).apply { views.forEach(::addView) })
        idle()
    }

    /** Cards of a server category on the activity's shared card view model. */
    private fun cards(categoryId: Int): List<ProductCardGridView> {
        val repo = ProductListRepository()
        val dataSource = ProductCardDataSource()
        // Loads the first two products of the category by ascending price, together with the
        // favourite ids, so cards know their favourite state.
        runBlocking { dataSource.setProducts(repo.getSalePageListByShopCategory(categoryId, "PriceAsc", 2), repo.getFavoriteSalePageIds()) }
        // The returned instance is discarded. The call creates the view model in the activity's
        // ViewModelStore with this data source, and later lookups on the same owner return that
        // instance.
        ViewModelProvider(activity, ProductCardViewModelFactory(activity, dataSource))[ProductCardViewModel::class.java]
        // Only positions 0 and 1 are tried and empty slots are skipped, so a one-product category
        // such as 20 yields a single card.
        val views = (0..1).filter { dataSource[it] != null }.map { position ->
            ProductCardGridView(activity).also { it.startObserve(activity, activity, position) }
        }
        show(*views.toTypedArray())
        return views
    }

    /** A category's list opened by its route, as a user reaches it, once its cards are bound. */
    private fun open(categoryId: Int): SalePageListFragment {
        NyRouteDestinations.toContentRedirect(salePageListRoute(), salePageListBundle(categoryId)).navigate(activity)
        // The route started an activity from the test activity; that captured Intent is what
        // builds the real list host.
        val host = Robolectric.buildActivity(ProductListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        return (host.supportFragmentManager.fragments.single() as SalePageListFragment).also { f -> awaitMain { f.cards().isNotEmpty() } }
    }

    /**
     * A forced measure and a tall layout make the RecyclerView create child views for every item
     * before the cards are collected.
     */
    private fun SalePageListFragment.cards() = requireView().findViewById<RecyclerView>(R.id.recyclerview).run {
        measure(0, 0)
        layout(0, 0, 1000, 20000)
        children.filterIsInstance<ProductCardGridView>().toList()
    }

    /**
     * The server's cart as raw JSON text; tests compare whole strings, so key order and spacing
     * matter.
     */
    private fun cart() = java.net.URL(server.server.baseUrl() + "api/carts").readText()

    /**
     * Null when there is no dialog or it has no standard message view.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun imagePagerLoopsPagesAndRoutesClicks() {
        val view = ProductCardImageView(activity)
        val video = ProductCardVideo("https://v/1.mp4", ProductCardImage("https://i/p.jpg"))
        view.setupData(ProductCardImageViewData(ProductCardImageInfo(listOf(video, ProductCardImage("https://i/1.jpg"), ProductCardImage("https://i/2.jpg")))))
        show(view)
        val pager = view.findViewById<InfinityViewPager>(R.id.product_card_image_pager)
        val indicator = view.findViewById<OverflowIndicator>(R.id.product_card_image_pager_indicator)
        // Three media items give 30000 adapter pages for looping, while the indicator still shows
        // 3 dots.
        assertEquals(30000 to 3, pager.adapter!!.count to indicator.dotCount)
        var clicks = ""
        view.setOnClickListener(object : ProductCardImageOnClickListener {
            override fun onImageClick(isReelsMedia: Boolean) { clicks += "image($isReelsMedia)" }
            override fun onVideoClick() { clicks += "video" }
        })
        // Moving 4 pages ahead lands on real item 1, since 4 mod 3 = 1 from a start that maps to
        // real item 0.
        pager.currentItem += 4
        idle()
        assertEquals(1 to 1, pager.getRealCurrentItem() to indicator.selectedDot)
        view.getCurrentViewItem()!!.performClick()
        // The click on that image page is reported as an image click with isReelsMedia true, not
        // as onVideoClick.
        assertEquals("image(true)", clicks)

        // A restricted card with a single video gets one page (no looping), a poster-only view and
        // a visible restricted mask.
        view.setupData(ProductCardImageViewData(ProductCardImageInfo(listOf(video), isRestricted = true)))
        idle()
        assertEquals(1, pager.adapter!!.count)
        assertTrue(view.getCurrentViewItem() is ProductCardVideoViewOnlyPoster)
        assertTrue(view.findViewById<View>(R.id.product_card_image_restricted_mask).isVisible)
    }

    @Test
    fun activationManagerPlaysCardVideoAndPageChangeDetachesIt() {
        val views = cards(10)
        val manager = ProductCardVideoActivationManager.getInstance(activity)
        // Only a registered card can be activated by position.
        manager.registerVideoCard(views[1])
        manager.activate(1)
        idle()
        val videoView = views[1].imageView.getCurrentViewItem() as ProductCardVideoView
        val player = videoView.playerView.player as ExoPlayer
        assertEquals("https://video.torlanix.example/101.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Activation loads the card's video into an ExoPlayer set to play, with the loading bar
        // shown until playback starts.
        assertTrue(player.playWhenReady && videoView.loadingBar.isVisible)
        // Playback starts and the card is swiped away while the poster is still fading out.
        ProductCardVideoView::class.java.getDeclaredMethod("onPlaybackStarted").apply { isAccessible = true }.invoke(videoView)
        views[1].imageView.findViewById<InfinityViewPager>(R.id.product_card_image_pager).currentItem += 1
        // One second of looper time lets the fade and any delayed tasks finish; the view must end
        // detached, with the poster fully opaque again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(null, videoView.playerView.player)
        assertTrue(videoView.poster.isVisible && videoView.poster.alpha == 1f)
        // Rebound to another video while the same player stays attached.
        videoView.attachPlayer(player)
        videoView.setupData(ProductCardVideo("https://v/2.mp4", null))
        // Attaching the same player again after setupData must still switch it to the new video
        // rather than being skipped as unchanged.
        videoView.attachPlayer(player)
        assertEquals("https://v/2.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Releases the manager's hold on these cards and their player.
        manager.release(views)
    }

    @Test
    fun cardFavouriteCartAndGroupItemGoThroughTheViewModelToTheServer() {
        LoginStatusHelper.login("M0001")
        // Ascending price puts the tote first and the shirt second.
        val (tote, shirt) = cards(10)
        assertEquals("Canvas Tote", tote.titleView.text.toString())
        // The tote is already a favourite from the server data (id 102).
        assertTrue(tote.favoriteButton.isChecked)
        shirt.favoriteButton.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Added to favourites" }
        // The new favourite 101 is appended after the existing 102.
        assertEquals(listOf("102", "101"), runBlocking { MemberCollectionRepo().getCollectionSalePageIds() })
        // Three sizes and none picked: the SKU dialog asks for one.
        shirt.addShoppingCartButton.performClick()
        idle()
        // With no size chosen, the add opens the SKU sheet instead of calling the server.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SkuFragment") != null)
        (shirt.salePageGroupView.getChildAt(1) as TextView).performClick()
        assertEquals("Linen Shirt (M)", shirt.titleView.text.toString())
        // Lets delayed main-looper work from the chip pick run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shirt.addShoppingCartButton.performClick()
        // With M picked, the add goes straight to the server, and its refusal appears as a dialog
        // message.
        awaitMain { dialogMessage() == "M is sold out" }
        ShadowDialog.getLatestDialog().dismiss()
    }

    @Test
    fun restrictedGridCardAsksFirstThenOpensTheCard() {
        LoginStatusHelper.login("M0001")
        // Category 20 holds one restricted product, so exactly one card is built.
        val card = cards(20).single()
        val opened = mutableListOf<ProductCardSalePageInfo>()
        card.setItemViewClickListener(object : OnProductCardClickListener {
            override fun onCardClick(info: ProductCardSalePageInfo) { opened += info }
        })
        card.startObserve(activity, activity, 0)
        // A restricted card shows a confirmation dialog first; the click listener fires only after
        // the positive button.
        card.performClick()
        assertTrue(opened.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Craft Whisky", opened.single().title)
        card.favoriteButton.performClick()
        // After the confirmation, favouriting works without another prompt.
        awaitMain { card.favoriteButton.isChecked && ShadowToast.getTextOfLatestToast() == "Added to favourites" }
    }

    @Test
    fun eventObserverShowsToastsDialogsAndOpensTheBundlePage() {
        val observer = ProductCardViewEventObserver(activity)
        // Each event type maps to one visible effect on the activity.
        observer.onChanged(ProductCardViewEvent.Toast("hello"))
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        observer.onChanged(ProductCardViewEvent.StartLoading)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        observer.onChanged(ProductCardViewEvent.StopLoading)
        // StopLoading hides the same dialog that StartLoading showed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        observer.onChanged(ProductCardViewEvent.IKnowDialog("sold out"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        observer.onChanged(ProductCardViewEvent.GoToSalePageBundleWebView("1", "101"))
        val args = shadowOf(activity).nextStartedActivity.getSerializableExtra(ROUTE_ARGS_KEY) as SalePageBundleWebArgs
        // The event takes the shop id first and the sale page id second: ("1", "101") gives shopId
        // "1" and salePageId "101".
        assertEquals("101" to "1", args.salePageId to args.shopId)
    }

    @Test
    fun listChipPicksTheItemThatAddToCartAdds() {
        LoginStatusHelper.login("M0001")
        // In the routed list the shirt comes first, unlike the cards helper's order.
        val shirt = open(10).cards().first()
        (shirt.salePageGroupView.getChildAt(2) as TextView).performClick()
        assertEquals("Linen Shirt (L)", shirt.titleView.text.toString())
        shirt.addShoppingCartButton.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Added to cart" }
        // One unit of the chosen item, keyed by the shirt's page 101, is the cart's only entry.
        assertEquals("{\"101:1013\":1}", cart())
    }

    @Test
    fun oneTapGivesOneSkuDialogAndARefreshReplaysNothing() {
        LoginStatusHelper.login("M0001")
        val list = open(10)
        val (shirt, tote) = list.cards()
        // Unfavouriting the tote produces the single toast counted at the end.
        tote.favoriteButton.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Removed from favourites" }
        shirt.addShoppingCartButton.performClick()
        idle()
        // Counts SKU sheets in the list's fragment manager, where the card's add opened it.
        val skuDialogs = { list.parentFragmentManager.fragments.count { it.tag == "SkuFragment" } }
        assertEquals(1, skuDialogs())
        // onRefresh reloads the list; the wait ends once the progress bar is gone.
        list.onRefresh()
        awaitMain { list.requireView().findViewById<View>(R.id.progressbar).visibility == View.GONE }
        // Laying the list out again binds the refreshed cards and starts them observing.
        list.cards()
        idle()
        // Still one SKU sheet and one toast: events already handled before the refresh are not
        // delivered again to the rebound cards.
        assertEquals(1 to 1, skuDialogs() to ShadowToast.shownToastCount())
    }

    @Test
    fun loggedOutFavouriteAsksToLogIn() {
        // No login happens here, so the favourite tap must ask the user to log in.
        val tote = open(10).cards()[1]
        tote.favoriteButton.performClick()
        idle()
        assertTrue(tote.favoriteButton.isChecked)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(LoginMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The collection still holds only 102, so nothing was favourited while logged out.
        assertEquals(listOf("102"), runBlocking { MemberCollectionRepo().getCollectionSalePageIds() })
    }

    @Test
    fun restrictedAddAsksFirstThenAdds() {
        LoginStatusHelper.login("M0001")
        open(20).cards().single().addShoppingCartButton.performClick()
        idle()
        // Before the restricted product is confirmed, nothing reaches the cart.
        assertEquals("{}", cart())
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        awaitMain { ShadowToast.getTextOfLatestToast() == "Added to cart" }
        // After confirming, the cart holds one unit from page 104.
        assertEquals("{\"104:1041\":1}", cart())
    }

    @Test
    fun cartRefusalsShowTheMemberDialogOrOpenTheBundlePage() {
        // This member gets different server answers from the one used in the other tests.
        LoginStatusHelper.login("M0002")
        open(10).cards()[1].addShoppingCartButton.performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val args = shadowOf(activity).nextStartedActivity.getSerializableExtra(ROUTE_ARGS_KEY) as SalePageBundleWebArgs
        // For this member, adding the tote opens the bundle web page for 102 with the addToCart
        // action instead of adding it.
        assertEquals(listOf("102", "1", "addToCart"), listOf(args.salePageId, args.shopId, args.action))
        open(20).cards().single().addShoppingCartButton.performClick()
        idle()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // The restricted product passes the confirmation but is refused by the server with a
        // members-only message, and the cart stays empty.
        awaitMain { dialogMessage() == "Craft Whisky is for qualified members only" }
        assertEquals("{}", cart())
    }
}
