package com.torlanix.productcard

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.torlanix.R
import com.torlanix.base.views.custom.InfinityViewPager
import com.torlanix.base.views.overflowindicator.OverflowIndicator
import com.torlanix.cms.dcplugin.productcard.ProductListRepository
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.productcard.data.ProductCardImage
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.data.ProductCardVideo
import com.torlanix.productcard.data.ProductCardViewEvent
import com.torlanix.productcard.repo.ProductCardDataSource
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.view.ProductCardGridView
import com.torlanix.productcard.view.component.image.ProductCardImageInfo
import com.torlanix.productcard.view.component.image.ProductCardImageOnClickListener
import com.torlanix.productcard.view.component.image.ProductCardImageView
import com.torlanix.productcard.view.component.image.ProductCardImageViewData
import com.torlanix.productcard.view.component.image.ProductCardVideoView
import com.torlanix.productcard.view.component.image.ProductCardVideoViewOnlyPoster
import com.torlanix.productcard.view.delegate.ProductCardObserverDelegate
import com.torlanix.productcard.view.delegate.ProductCardViewEventObserver
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.testing.ShopServerRule
import com.torlanix.testing.awaitMain
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ProductCardTest {
    @get:Rule
    val server = ShopServerRule()

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun show(vararg views: android.view.View) {
        activity.setContentView(android.widget.LinearLayout(activity).apply { views.forEach(::addView) })
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Category 10 by price from the server: 102 Canvas Tote (favourite), 101 Linen Shirt (3 skus, video). */
    private fun cards(): Pair<ProductCardDataSource, List<ProductCardGridView>> {
        val repo = ProductListRepository()
        val dataSource = ProductCardDataSource()
        runBlocking { dataSource.setProducts(repo.getSalePageListByShopCategory(10, "PriceAsc", 2), repo.getFavoriteSalePageIds()) }
        androidx.lifecycle.ViewModelProvider(activity, ProductCardViewModelFactory(activity, dataSource))[ProductCardViewModel::class.java]
        val views = (0..1).map { position ->
            ProductCardGridView(activity).also { ProductCardObserverDelegate(activity, it).startObserve(activity, activity, position) }
        }
        show(*views.toTypedArray())
        return dataSource to views
    }

    @Test
    fun imagePagerLoopsPagesAndRoutesClicks() {
        val view = ProductCardImageView(activity)
        val video = ProductCardVideo("https://v/1.mp4", ProductCardImage("https://i/p.jpg"))
        val pages = listOf(video, ProductCardImage("https://i/1.jpg"), ProductCardImage("https://i/2.jpg"))
        view.setupData(ProductCardImageViewData(ProductCardImageInfo(pages), imageRatio = 1.5))
        show(view)
        val pager = view.findViewById<InfinityViewPager>(R.id.product_card_image_pager)
        assertEquals(30000, pager.adapter!!.count)
        assertEquals(0, pager.currentItem % 3)
        assertEquals(3, view.findViewById<OverflowIndicator>(R.id.product_card_image_pager_indicator).dotCount)
        assertFalse(view.findViewById<android.view.View>(R.id.product_card_image_restricted_mask).isVisible)
        var clicks = ""
        view.setOnClickListener(object : ProductCardImageOnClickListener {
            override fun onImageClick(isReelsMedia: Boolean) { clicks += "image($isReelsMedia)" }
            override fun onVideoClick() { clicks += "video" }
        })
        pager.currentItem += 4
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, pager.getRealCurrentItem())
        assertEquals(1, view.findViewById<OverflowIndicator>(R.id.product_card_image_pager_indicator).selectedDot)
        view.getCurrentViewItem()!!.performClick()
        assertEquals("image(true)", clicks)

        view.setupData(ProductCardImageViewData(ProductCardImageInfo(listOf(video), isRestricted = true)))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, pager.adapter!!.count)
        assertTrue(view.getCurrentViewItem() is ProductCardVideoViewOnlyPoster)
        assertTrue(view.findViewById<android.view.View>(R.id.product_card_image_restricted_mask).isVisible)
    }

    @Test
    fun activationManagerPlaysCardVideoAndPageChangeDetachesIt() {
        val (_, views) = cards()
        val card = views[1]
        val manager = ProductCardVideoActivationManager.getInstance(activity)
        manager.registerVideoCard(card)
        manager.activate(1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val videoView = card.imageView.getCurrentViewItem() as ProductCardVideoView
        assertEquals("https://video.torlanix.example/101.mp4", videoView.playerView.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(videoView.playerView.player!!.playWhenReady)
        assertTrue(videoView.loadingBar.isVisible)
        card.imageView.findViewById<ViewPager>(R.id.product_card_image_pager).currentItem += 1
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, videoView.playerView.player)
        manager.release(views)
    }

    @Test
    fun cardFavouriteCartAndGroupItemGoThroughTheViewModelToTheServer() {
        val (dataSource, views) = cards()
        val (tote, shirt) = views
        assertEquals("Canvas Tote", tote.titleView.text.toString())
        assertTrue(tote.favoriteButton.isChecked)
        shirt.favoriteButton.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Added to favourites" }
        assertEquals(listOf("102", "101"), runBlocking { MemberCollectionRepo().getCollectionSalePageIds() })

        tote.addShoppingCartButton.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Added to cart" }
        // Three skus and none picked: the SKU dialog asks for one.
        shirt.addShoppingCartButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SkuFragment") != null)
        (shirt.salePageGroupView.getChildAt(1) as TextView).performClick()
        assertEquals("Linen Shirt (M)", shirt.titleView.text.toString())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        shirt.addShoppingCartButton.performClick()
        awaitMain { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(1012L, dataSource[1]!!.selectedSku!!.skuId)
    }

    @Test
    fun restrictedCardAsksFirstThenOpensTheCard() {
        val dataSource = ProductCardDataSource()
        runBlocking { dataSource.setProducts(ProductListRepository().getSalePageListByShopCategory(20, "", 5), emptyList()) }
        activity.viewModelStore.put("restricted", ProductCardViewModelFactory(activity, dataSource).create(ProductCardViewModel::class.java))
        // A DesignCloud grid card: its own keyed view model and observer.
        val card = ProductCardGridView(activity, "restricted")
        val opened = mutableListOf<ProductCardSalePageInfo>()
        card.setItemViewClickListener(object : OnProductCardClickListener {
            override fun onCardClick(info: ProductCardSalePageInfo) { opened += info }
        })
        card.startObserve(activity, activity, 0)
        show(card)
        card.performClick()
        assertTrue(opened.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Craft Whisky", opened.single().title)
        card.favoriteButton.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Added to favourites" }
        assertTrue(card.favoriteButton.isChecked)
    }

    @Test
    fun eventObserverShowsToastsDialogsAndOpensTheBundlePage() {
        val observer = ProductCardViewEventObserver(activity)
        observer.onChanged(ProductCardViewEvent.Toast("hello"))
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        observer.onChanged(ProductCardViewEvent.IKnowDialog("sold out"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        observer.onChanged(ProductCardViewEvent.StartLoading)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        observer.onChanged(ProductCardViewEvent.StopLoading)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        observer.onChanged(ProductCardViewEvent.GoToSalePageBundleWebView("1", "101"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SalePageBundleWebActivity::class.java.name, intent.component!!.className)
        val args = intent.getSerializableExtra(com.torlanix.nineyirouter.routeargs.ROUTE_ARGS_KEY) as com.torlanix.base.router.args.SalePageBundleWebArgs
        assertEquals("101" to "1", args.salePageId to args.shopId)
    }
}
