/*
 * Hosts a vertical Compose pager of product reels. onCreate collects the view model's reels with
 * ReelsListCollector, requests the first page and sets the content. Pages are read from
 * reelsAdapter's snapshot list, so nothing is composed until that list has items. Each page wires
 * its favourite, share, next and video-sync actions. The route args give the product to start at
 * and an optional video position.
 */
package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.product.firstscreen.ui.imagepagerv2.productviewer.pager.ProductPagerState
import com.torlanix.product.firstscreen.ui.imagepagerv2.productviewer.video.ProductVideoState
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data.ProductVideoSyncState
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data.ReelsViewInfo
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.view.ProductCardFavButtonState
import com.torlanix.productcard.ProductReelsArgs
import com.torlanix.theme.setThemeContent
import kotlinx.coroutines.launch

/** The reels screen: one product video per page, swiped vertically, starting at the opened product. */
class ProductReelsActivity : ComponentActivity() {

    private val args by routeArgs<ProductReelsArgs>()
    val reelsViewModel: ReelsViewModel by viewModels()
    val reelsAdapter = ReelsAdapter { reelsViewModel.reels.value }
    private var pagerState: ProductPagerState? = null

    fun updatePagerState(pagerState: ProductPagerState) {
        this.pagerState = pagerState
    }

    fun getPagerState(): ProductPagerState? = pagerState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is launched before loadMore. Because reels is a StateFlow, the collector also
        // receives the current list first.
        lifecycleScope.launch { reelsViewModel.reels.collect(ReelsListCollector(this@ProductReelsActivity)) }
        reelsViewModel.loadMore()
        setThemeContent { ReelsScreen() }
    }

    @Composable
    private fun ReelsScreen() {
        val reels = reelsViewModel.reels.collectAsState()
        val items = reelsAdapter.items
        // No pager is composed while the list is empty, so rememberPagerState below sees a page
        // count above zero.
        if (items.isEmpty()) return
        // The pager starts at the product that was opened, or goes to it once a later page brings it.
        val opened = items.indexOfFirst { it.id == args.salePageId }
        // initialPage counts only on the first composition. A missing product (index -1) starts
        // the pager at 0.
        val pagerState = rememberPagerState(opened.coerceAtLeast(0)) { items.size }
        // Keyed on whether the product is found, so this reruns when a later page brings it. For
        // example, if the product is absent from items 0 and 1 and then appears at index 3, the
        // key flips and the pager scrolls to 3. Index 0 needs no scroll.
        LaunchedEffect(opened >= 0) { if (opened > 0) pagerState.scrollToPage(opened) }
        // Reruns whenever the current page changes or the list grows, passing the reels State and
        // the current page to ReelsLoadMoreAction.
        LaunchedEffect(pagerState.currentPage, items.size) {
            if (items.isNotEmpty()) ReelsLoadMoreAction(reels, pagerState.currentPage, this@ProductReelsActivity)()
        }
        VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { index ->
            ReelsPage(reels, index, pagerState)
        }
    }

    @Composable
    private fun ReelsPage(reels: State<List<ReelsViewInfo>>, index: Int, pager: PagerState) {
        val item = reelsAdapter.items.getOrNull(index) ?: return
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // Derived from the adapter list, so the favourite effect below gets a new value when this
        // item's info is replaced, for example after toggleFavorite.
        val info = remember(index) { derivedStateOf { reelsAdapter.items.getOrNull(index)?.salePageInfo } }
        val favButtonState = remember(index) { ProductCardFavButtonState() }
        // Keyed on the URL, so a different video at this index gets a fresh state at position 0.
        val videoState = remember(item.videoUrl) { ProductVideoState(item.videoUrl) }
        LaunchedEffect(info.value) { ReelsFavoriteAction(info, favButtonState)() }
        // The key flips when this page becomes current or stops being current. The check inside
        // syncs only on becoming current.
        LaunchedEffect(pager.currentPage == index) {
            if (pager.currentPage == index) {
                // Only the opened product resumes. With args 42 and 5300, page 42 gets
                // ProductVideoSyncState(5300) and every other page gets null.
                val sync = args.videoPosition?.takeIf { item.id == args.salePageId }?.let { ProductVideoSyncState(it) }
                ReelsVideoSyncAction(this@ProductReelsActivity, ProductPagerState(listOf(videoState)), sync, 0)()
            }
        }
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text(item.name)
            // Whole seconds by integer division, so 5300 ms shows as 5.
            Text(stringResource(R.string.reels_video_at, videoState.position / 1000))
            Row {
                Button(onClick = { reelsViewModel.toggleFavorite(index) }) {
                    Text(stringResource(if (favButtonState.isFavorite) R.string.reels_favorite_on else R.string.reels_favorite_off))
                }
                Button(onClick = { scope.launch { ReelsShareAction(reels, index, context)() } }) {
                    Text(stringResource(R.string.reels_share))
                }
                Button(onClick = { scope.launch { ReelsScrollNextAction(pager)() } }) {
                    Text(stringResource(R.string.reels_next))
                }
            }
        }
    }
}
