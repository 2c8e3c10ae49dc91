/*
 * The view model loads tag products page by page and publishes its state as LiveData. loadPage
 * appends each answer to `products`, publishes a copy of the whole list and adds recommend block A
 * on the first page. loadNextPage either continues by offset or pages block B. A totalCount of -1
 * means no page has arrived yet, and both fetchFirstPage and loadNextPage check it. refresh resets
 * the paging, emits clearItems and starts again.
 */
package com.torlanix.category.tagcategory

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torlanix.base.api.ProductListApiService
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.base.enumator.ListMode
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.core.model.category.OrderByEnum
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.productcard.data.ProductCardViewOption
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TagRecommendA(private val data: RecommendProductWrapper) {
    fun recommendData() = data

    fun wrapper() = SalePageListRecommendProductAWrapper(data)
}

/**
 * isAppend is passed on to the block B wrapper.
 */
class TagRecommendB(private val data: RecommendProductWrapper, private val isAppend: Boolean) {
    fun recommendBData() = data

    fun wrapper() = SalePageListRecommendProductBWrapper(data, isAppend)
}

/** The products loaded so far, with the recommend block A to show above them. */
class TagCategoryItems(private val recommendA: TagRecommendA?, private val salePages: List<ProductCardEntity>) {
    fun recommendA() = recommendA

    fun salePageList() = salePages
}

/**
 * The products carrying any of [tagKeys], page by page in the chosen order; with
 * [isRecommendEnabled], recommend block A above them and block B after the last page.
 */
class TagCategoryViewModel(
    private val tagKeys: List<String>,
    private val dataSource: DefaultProductCardDataSource,
    private val isRecommendEnabled: Boolean,
) : ViewModel() {
    private val emptyState = MutableLiveData<Boolean>()
    private val loadingState = MutableLiveData(false)
    private val listMode = MutableLiveData(ListMode.GRID)
    private val smartTags = MutableLiveData<List<Android_smartTagDataQuery.Tag>>()
    private val shareUrl = MutableLiveData<String?>()
    private val viewOption = MutableLiveData<ProductCardViewOption>()
    private val items = MutableLiveData<TagCategoryItems>()
    private val recommendA = MutableLiveData<TagRecommendA>()
    private val recommendB = MutableLiveData<TagRecommendB>()
    private val clearItems = MutableLiveData<Unit>()
    private val orderBy = MutableLiveData(OrderByEnum.Newest)

    private val products = mutableListOf<ProductCardEntity>()
    /**
     * -1 until a page arrives, so a failed first page stays at -1.
     */
    private var totalCount = -1
    private var recommendBPage = 0
    /**
     * The last page or block B load; loadNextPage is skipped while it is active.
     */
    private var job: Job? = null

    fun emptyState(): LiveData<Boolean> = emptyState
    fun loadingState(): LiveData<Boolean> = loadingState
    fun listMode(): LiveData<ListMode> = listMode
    fun smartTags(): LiveData<List<Android_smartTagDataQuery.Tag>> = smartTags
    fun shareUrl(): LiveData<String?> = shareUrl
    fun productCardViewOption(): LiveData<ProductCardViewOption> = viewOption
    fun initItems(): LiveData<TagCategoryItems> = items
    fun recommendA(): LiveData<TagRecommendA> = recommendA
    fun recommendB(): LiveData<TagRecommendB> = recommendB
    fun clearItemsEvent(): LiveData<Unit> = clearItems
    fun orderBy(): LiveData<OrderByEnum> = orderBy

    /**
     * The order holds Newest from construction, and changeOrderBy sets only non-null values.
     */
    fun currentOrderBy(): OrderByEnum = orderBy.value!!

    /** Loads the first page unless this model already holds one. */
    fun fetchFirstPage() {
        // The card option is republished on every call, even when a page is already held.
        dataSource.cardOption?.let { viewOption.value = it }
        // A view created again over this model gets the held items instead of a second load.
        if (totalCount < 0) loadPage(0)
    }

    fun refresh() {
        job?.cancel()
        products.clear()
        totalCount = -1
        recommendBPage = 0
        // Tells observers to drop their rows before the new first page arrives.
        clearItems.value = Unit
        loadPage(0)
    }

    fun changeOrderBy(order: OrderByEnum) {
        orderBy.value = order
        refresh()
    }

    fun changeListMode(mode: ListMode) {
        // An equal mode is not posted again, so observers do not redo their layout.
        if (listMode.value != mode) listMode.value = mode
    }

    /** The next page; after the last one, the next page of recommend block B. */
    fun loadNextPage() {
        // Does nothing while loading or before any page has arrived; a failed first page needs
        // fetchFirstPage or refresh.
        if (job?.isActive == true || totalCount < 0) return
        if (products.size < totalCount) loadPage(products.size) else loadRecommendB()
    }

    private fun loadPage(start: Int) {
        loadingState.value = true
        job = viewModelScope.launch {
            runCatching {
                // If the favorites call fails, the page still loads with no favorites marked.
                val favorites = runCatching { MemberCollectionRepo().getCollectionSalePageIds() }.getOrDefault(emptyList())
                ProductListApiService.get().getTagSalePages(
                    tagKeys.joinToString(","),
                    ProductListApiService.params(start, pageSize, currentOrderBy().orderType, null),
                ) to favorites
            }.onSuccess { (page, favorites) ->
                products += page.salePages
                totalCount = page.totalCount
                dataSource.setProducts(products, favorites)
                // Block A is asked for only on the first page, only when recommendations are
                // enabled and only when products exist, taking items 0 and 1. The items wait for
                // it.
                val recA = if (start == 0 && isRecommendEnabled && products.isNotEmpty()) loadRecommend(0, 2)?.let { TagRecommendA(it) } else null
                // A copy, so later appends do not change a list already published.
                items.value = TagCategoryItems(recA, products.toList())
                // Only the first page decides the empty state.
                if (start == 0) emptyState.value = products.isEmpty()
            }
            // Reached after success or a caught failure; a failure leaves the products unchanged.
            loadingState.value = false
        }
    }

    private fun loadRecommendB() {
        if (!isRecommendEnabled || products.isEmpty()) return
        val page = recommendBPage
        job = viewModelScope.launch {
            // Block B follows A's two items, 4 per page: page 0 asks from offset 2, page 1 from 6.
            val data = loadRecommend(2 + page * 4, 4) ?: return@launch
            // A failed or empty page does not advance recommendBPage, so the next call asks for
            // the same page.
            if (data.products.isEmpty()) return@launch
            recommendBPage = page + 1
            recommendB.value = TagRecommendB(data, page > 0)
        }
    }

    /**
     * Any failure gives null, so a missing block never fails the product list.
     */
    private suspend fun loadRecommend(start: Int, count: Int): RecommendProductWrapper? = runCatching {
        RecommendProductWrapper(ProductListApiService.get().getRecommend(ProductListApiService.params(start, count, null, null)).salePages)
    }.getOrNull()

    fun createShareLink(parameters: DynamicLinkParameters) {
        viewModelScope.launch { shareUrl.value = DynamicLinkUtils.createDynamicLink(parameters) }
    }

    companion object {
        /** Products per page. */
        var pageSize = 20
    }
}

/**
 * Builds the view model from its constructor values for whatever class is asked for.
 */
class TagCategoryViewModelFactory(
    private val context: Context,
    private val tagKeys: List<String>,
    private val dataSource: DefaultProductCardDataSource,
    private val isRecommendEnabled: Boolean,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked and holds only when a TagCategoryViewModel is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TagCategoryViewModel(tagKeys, dataSource, isRecommendEnabled) as T
}
