/*
 * Pages reels from the shop API into a StateFlow. loadMore appends one page at a time.
 * toggleFavorite updates the server and then replaces that item's card info in the list.
 */
package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlanix.base.api.ShopApiService
import com.torlanix.category.productcardcomponent.convertSalePageData
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data.ReelsViewInfo
import com.torlanix.productcard.data.FavoriteButtonStatus
import com.torlanix.productcard.repo.ProductCardDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The shop's reels (products with a video), loaded page by page from the server. */
class ReelsViewModel : ViewModel() {

    private val _reels = MutableStateFlow<List<ReelsViewInfo>>(emptyList())
    val reels: StateFlow<List<ReelsViewInfo>> = _reels
    /**
     * isLoading blocks overlapping requests. hasMore turns false once a page comes back short.
     */
    private var isLoading = false
    private var hasMore = true

    fun loadMore() {
        if (isLoading || !hasMore) return
        isLoading = true
        viewModelScope.launch {
            runCatching {
                // The offset is the count already loaded. With 4 reels loaded, it asks for
                // PAGE_SIZE items starting at 4.
                val page = ShopApiService.get().getReels(NyConfigV2.shopId, _reels.value.size, PAGE_SIZE).data.orEmpty()
                val favoriteIds = MemberCollectionRepo().getCollectionSalePageIds()
                // setProducts maps one card per product in order, so infos[i] matches page[i].
                val infos = ProductCardDataSource().apply { setProducts(page.map(::convertSalePageData), favoriteIds) }
                // A full page means more may follow: 2 items keeps loading, while 0 or 1 stops it.
                hasMore = page.size == PAGE_SIZE
                _reels.value += page.indices.map { i ->
                    ReelsViewInfo(page[i].salePageId, page[i].title, page[i].videoUrl.orEmpty(), infos[i]!!)
                }
            }
            // Reset after a success or a caught failure. A failure leaves the list and hasMore
            // unchanged, so the next call retries the same offset.
            isLoading = false
        }
    }

    fun toggleFavorite(index: Int) {
        val item = _reels.value.getOrNull(index) ?: return
        // A null status counts as not a favourite, so the call adds it.
        val favorite = item.salePageInfo.favoriteButtonStatus?.isFavorite != true
        viewModelScope.launch {
            runCatching {
                val repo = MemberCollectionRepo()
                if (favorite) repo.addCollection(item.id) else repo.removeCollection(item.id)
            }.onSuccess {
                // Runs only after the server call succeeds. The copy is built from the item read
                // when the toggle began.
                val info = item.salePageInfo.copy(favoriteButtonStatus = FavoriteButtonStatus(favorite))
                _reels.value = _reels.value.map { if (it.id == item.id) it.copy(salePageInfo = info) else it }
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 2
    }
}

/** The reels the screen shows; [refresh] takes the view model's current list. */
class ReelsAdapter(private val source: () -> List<ReelsViewInfo>) {
    /**
     * A snapshot list, so composables that read it recompose when refresh changes it.
     */
    val items = androidx.compose.runtime.mutableStateListOf<ReelsViewInfo>()

    fun refresh() {
        items.clear()
        items.addAll(source())
    }
}
