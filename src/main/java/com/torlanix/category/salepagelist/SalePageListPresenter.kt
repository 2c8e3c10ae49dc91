/*
 * The first page is loaded by loadData, and more pages are loaded by loadMore, which uses the
 * count of products already held as the offset. Once every product the server reports is loaded,
 * loadMore pages recommend block B instead. State is shared through one `loading` job, so only one
 * of these loads runs at a time. Before a new order or filter is loaded, resetData clears the
 * paging state. onViewStop cancels every coroutine in the scope. If that cut off the first page,
 * onViewStart loads it again, based on the firstPagePending flag.
 */
package com.torlanix.category.salepagelist

import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.base.api.ProductListApiService
import com.torlanix.base.api.ProductListResponse
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.category.SalePageListMultiProductCardDataSource
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.SalePageListRecommendProductCWrapper
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.category.OrderByEnum
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.share.NyShare
import com.torlanix.share.ShareLinkType
import com.torlanix.share.ShareLinkV2
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Loads a category's list page by page from the server, in the chosen order and filter, with its
 * sub-categories, nav bar, smart tags and the recommend blocks (A above, C after the products, B
 * paged after the last product page), and tells the view.
 */
class SalePageListPresenter(
    private val view: SalePageListContract.View,
    private val shopId: Int,
    private val categoryId: Int,
    private var orderBy: OrderByEnum?,
    private val dataSource: SalePageListMultiProductCardDataSource,
    private val cardConfig: ProductCardConfig,
    private val recommendA: SalePageListRecommendARepo,
    private val recommendB: SalePageListRecommendBRepo,
    private val recommendC: SalePageListRecommendCRepo,
) : SalePageListContract.Presenter, LoadMoreProductTagsCallbackWrapper {

    /**
     * Set by initialLoad; until then loadMore and onViewStart do nothing.
     */
    var isLoaded = false
        private set
    /**
     * Work runs on the main thread; onViewStop cancels only the children, so the scope still
     * accepts launches afterwards.
     */
    private val scope = MainScope()
    /**
     * Holds whichever load was started last: the first page, a next page or a block B page.
     * loadMore is skipped while it is active, and loadData cancels it.
     */
    private var loading: Job? = null
    /**
     * True from the start of loadData until its page is shown or fails. A cancelled load leaves it
     * true, because CancellationException is rethrown before it is reset.
     */
    private var firstPagePending = false
    private var showNavBar = true
    /**
     * Sent with every fetch; setFilterArgument changes it without reloading.
     */
    private var filter = SalePageProductFilterArgument()
    private var filterInfo = SalePageListFilterInfo()
    private val products = mutableListOf<ProductCardEntity>()
    /**
     * The server's total. products.size >= totalCount means product paging is done and block B
     * takes over.
     */
    private var totalCount = 0
    /**
     * The next block B page to ask for; recommendBEnded stops further asks after an empty page.
     */
    private var recommendBPage = 0
    private var recommendBEnded = false
    private var categoryName = ""
    private var categoryTree: CategoryTreeItem? = null
    /**
     * Fetched once per loadData and reused for every later page given to the data source.
     */
    private var favoriteIds: List<String> = emptyList()

    fun setFilterArgument(argument: SalePageProductFilterArgument) {
        filter = argument
    }

    fun initialLoad(showNavBar: Boolean) {
        isLoaded = true
        this.showNavBar = showNavBar
        view.setProductCardViewOption(cardConfig.getViewOption())
        loadData()
        scope.launch {
            // Runs outside `loading`, so loadData's cancel does not stop it, but onViewStop does.
            // A failed query or an empty tag list shows nothing.
            runCatching { GraphQLApiClient.query(Android_smartTagDataQuery(shopId, categoryId)) }
                .getOrNull()?.data?.smartTag?.tags?.let { if (it.isNotEmpty()) view.showSmartTags(it) }
        }
    }

    /** Loads the first page afresh; the view replaces its list. */
    fun loadData() {
        // Cancelling first keeps a slower, older answer from overwriting the list this call loads.
        loading?.cancel()
        firstPagePending = true
        view.showLoading()
        loading = scope.launch {
            try {
                // If the favorites call fails, the page still loads with no favorites marked.
                favoriteIds = runCatching { MemberCollectionRepo().getCollectionSalePageIds() }.getOrDefault(emptyList())
                // With orderBy still null, no order type is sent and the server's own order
                // applies.
                var page = fetch(0)
                // The category's default order is known from its first answer; that page is asked
                // for again in it, so the request, the label and the sort sheet agree.
                page.category?.takeIf { orderBy == null }?.let {
                    // A curatorable category gets Curator, any other gets Newest. After this,
                    // orderBy is non-null, so later calls fetch only once.
                    orderBy = if (it.isCuratorable) OrderByEnum.Curator else OrderByEnum.Newest
                    page = fetch(0)
                }
                // Recommendations go beside a category's products, so an empty category has none.
                val hasProducts = page.salePages.isNotEmpty()
                // A failed recommend call leaves out that block instead of failing the page.
                val recA = if (hasProducts) runCatching { recommendA.load() }.getOrNull()?.let { SalePageListRecommendProductAWrapper(it) } else null
                val recC = if (hasProducts) runCatching { recommendC.load() }.getOrNull()?.let { SalePageListRecommendProductCWrapper(it) } else null
                // Cleared before showing, so an onViewStart from here on does not reload.
                firstPagePending = false
                showCategory(page)
                // A fresh first page replaces the held products rather than adding to them.
                products.clear()
                products += page.salePages
                totalCount = page.totalCount
                dataSource.setProducts(products, favoriteIds)
                view.showFirstPage(null, page.salePages, recA, recC)
                // If the first page already holds everything (e.g. totalCount 12 with pageSize
                // 20), block B starts at once.
                if (products.size >= totalCount) loadRecommendB()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                firstPagePending = false
                view.showError(e.message ?: e.toString())
            } finally {
                // Runs on success, error and cancellation alike.
                view.hideLoading()
            }
        }
    }

    private fun showCategory(page: ProductListResponse) {
        // An answer without a category updates none of the header, order, filter, sub-category or
        // nav bar views.
        val category = page.category ?: return
        categoryName = category.name
        view.showCategoryInfo(category.name, category.statusDef, category.listModeDef)
        view.showOrderBy(orderBy, category.isCuratorable)
        val options = page.filter
        filterInfo = SalePageListFilterInfo(options?.payTypes.orEmpty(), options?.deliveryTypes.orEmpty(), filter)
        // The button is shown only when the server offers options. The badge counts the current
        // filter, e.g. two pay types plus a price range gives 3.
        view.showFilterButton(filterInfo.payTypes.isNotEmpty() || filterInfo.deliveryTypes.isNotEmpty(), SelectedSalePageListFilterOption(filter).count)
        view.showPromotions(page.promotions.orEmpty())
        val subs = page.subCategories.orEmpty().map { SubCategoryWrapper(it.id, it.name) }
        // More than four sub-categories take two lines: 5 gives 2, 4 gives 1.
        if (subs.isNotEmpty()) view.showSubCategories(subs, if (subs.size > 4) 2 else 1)
        val roots = page.rootCategories.orEmpty()
        // A root with id 0 and an empty name holds the root categories as children, each without
        // children of its own.
        categoryTree = CategoryTreeItem(0, "", roots.map { CategoryTreeItem(it.id, it.name, emptyList()) })
        if (showNavBar) view.showCategoryNavBar(roots.map { CategoryDisplay(it.id, it.name) }, categoryId)
    }

    /**
     * startIndex is an offset, 0 for the first page and products.size after it. The current
     * orderBy and filter are sent each time.
     */
    private suspend fun fetch(startIndex: Int): ProductListResponse =
        ProductListApiService.get().getCategorySalePages(
            categoryId,
            ProductListApiService.params(startIndex, pageSize, orderBy?.orderType, filter),
        )

    /** The next page of products; after the last one, the next page of recommend block B. */
    fun loadMore() {
        // Any running load, or a call before initialLoad, makes this a no-op.
        if (loading?.isActive == true || !isLoaded) return
        if (products.size >= totalCount) {
            loadRecommendB()
            return
        }
        loading = scope.launch {
            // After 20 products the next request is fetch(20).
            runCatching { fetch(products.size) }
                .onSuccess { page ->
                    products += page.salePages
                    // Taken from each page, so the stop check uses the latest total.
                    totalCount = page.totalCount
                    dataSource.setProducts(products, favoriteIds)
                    if (page.salePages.isNotEmpty()) view.addProducts(page.salePages)
                    if (products.size >= totalCount) loadRecommendB()
                }
                .onFailure { view.showError(it.message ?: it.toString()) }
        }
    }

    private fun loadRecommendB() {
        // The page number is captured before launch, so the request and the later increment use
        // the same value.
        if (recommendBEnded || products.isEmpty()) return
        val page = recommendBPage
        loading = scope.launch {
            // A failed call does not mark the block ended, so the next loadMore asks for the same
            // page again.
            val wrapper = runCatching { recommendB.load(page) }.getOrNull() ?: return@launch
            if (wrapper.products.isEmpty()) {
                recommendBEnded = true
                return@launch
            }
            recommendBPage = page + 1
            // page > 0 is false only for the first block B page.
            view.showRecommendProductsB(SalePageListRecommendProductBWrapper(wrapper, page > 0))
        }
    }

    /**
     * Clears paging only. Order, filter and the view's list stay as they are until the following
     * loadData replaces them.
     */
    fun resetData() {
        loading?.cancel()
        products.clear()
        totalCount = 0
        recommendBPage = 0
        recommendBEnded = false
    }

    fun changeOrderBy(orderBy: OrderByEnum) {
        this.orderBy = orderBy
        resetData()
        loadData()
    }

    fun getSelectedOrderBy(): OrderByEnum? = orderBy

    /**
     * The choice is tracked with comma-joined lists, then the list is reloaded from the first
     * page.
     */
    fun applyFilter(option: SelectedSalePageListFilterOption) {
        filter = option.argument
        view.trackFilter(
            filter.payTypes.joinToString(","),
            filter.deliveryTypes.joinToString(","),
            filter.minPrice,
            filter.maxPrice,
            categoryName,
        )
        resetData()
        loadData()
    }

    /**
     * filterInfo.selected is the filter from when the options were loaded; the copy reports the
     * current one.
     */
    fun getFilterInfo(): SalePageListFilterInfo = filterInfo.copy(selected = filter)

    /** Fetches the category's filter options again. */
    override fun loadTags() {
        // Only the filter part of a fresh first-page answer is kept. A failure keeps the old
        // options, and neither the view nor `loading` is touched.
        scope.launch {
            runCatching { fetch(0) }.getOrNull()?.filter?.let {
                filterInfo = SalePageListFilterInfo(it.payTypes, it.deliveryTypes, filter)
            }
        }
    }

    fun getCardConfig(): ProductCardConfig = cardConfig

    fun getCategoryTree(): CategoryTreeItem? = categoryTree

    fun share() {
        view.showShare(
            NyShare.Builder()
                .setTitle(categoryName)
                .setLink(ShareLinkV2().createLink(ShareLinkType.Category, categoryId.toString()))
                .build(),
        )
    }

    /** A first page cut off by the view stopping is loaded again when it starts. */
    fun onViewStart() {
        // Reloads only after initialLoad, when the first page never finished, and when nothing is
        // loading.
        if (isLoaded && firstPagePending && loading?.isActive != true) loadData()
    }

    fun onViewStop() {
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        /** Products per page. */
        var pageSize = 20
    }
}
