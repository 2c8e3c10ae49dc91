/*
 * Holds the state of one keyword search result screen. setSearchArgument fixes the keyword and
 * resets the filter. fetchSalePages then loads pages through SearchRepo and appends them to a
 * private product list. The list is published as a copy, alongside a per-page result, the total
 * count and an empty-result flag. The filter sheet reads and writes filterInfo, and the chosen
 * order is read from orderBy at fetch time. Hot keywords and recommendations load on their own
 * coroutines. Each falls back to an empty value when its request fails.
 */
package com.torlanix.search.result

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.model.category.SearchOrderByEnum
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.graphql.PagingOutput
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.search.SearchRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** What a search result screen searches: the keyword, and the category and shipping type it is narrowed to. */
data class SearchResultFragmentArgument(val mainQuery: String, val tag: String = "", val shippingType: String = "") : Parcelable {
    /**
     * The write order must match the read order in createFromParcel: main query, then tag, then
     * shipping type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mainQuery)
        dest.writeString(tag)
        dest.writeString(shippingType)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * A companion object named CREATOR becomes the static CREATOR field that Android's Parcelable
     * lookup reads.
     */
    companion object CREATOR : Parcelable.Creator<SearchResultFragmentArgument> {
        /**
         * A null string read from the parcel becomes "", so a restored argument never holds nulls.
         */
        override fun createFromParcel(source: Parcel) =
            SearchResultFragmentArgument(source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty())

        override fun newArray(size: Int) = arrayOfNulls<SearchResultFragmentArgument>(size)
    }
}

/**
 * FIRST_PAGE replaces the list from offset 0; LOAD_MORE appends from the current list size.
 */
enum class FetchSalePageItemType { FIRST_PAGE, LOAD_MORE }

/** The filter the member chose in the search filter sheet. */
data class QueryOptions(val filter: SalePageProductFilterArgument = SalePageProductFilterArgument())

/**
 * Describes a single fetch: salePages holds only that page's items, and paging holds the overall
 * total. This view model passes "" for both text fields.
 */
data class SearchResultData(
    val isLoadMore: Boolean,
    val salePages: List<ProductCardEntity>,
    val paging: PagingOutput,
    val copyrightNotice: String,
    val provider: String,
)

/**
 * One search of an activity: its pages in the chosen order and filter, the hot keywords when it finds
 * nothing, and recommendations. A new [queryOptions] value (the filter sheet's) starts a first page.
 */
class SearchResultViewModel(application: Application, private val repo: SearchRepo) : AndroidViewModel(application) {

    /**
     * StartRecommendProductLoading is posted just before a recommendation request starts.
     */
    sealed class Event {
        object StartRecommendProductLoading : Event()
    }

    private val keywordData = MutableLiveData<String>()
    private val orderByData = MutableLiveData(SearchOrderByEnum.DEFAULT)
    private val entitiesData = MutableLiveData<List<ProductCardEntity>>()
    private val queryOptionsData = MutableLiveData<QueryOptions>()
    private val filterCountData = MutableLiveData(0)
    private val resultData = MutableLiveData<SearchResultData>()
    private val hotSuggestionsData = MutableLiveData<List<String>>()
    private val emptyResultData = MutableLiveData<Int>()
    private val recommendLoadingData = MutableLiveData<Event.StartRecommendProductLoading>()
    private val recommendData = MutableLiveData<RecommendProductWrapper>()
    private val loading = MutableLiveData(false)
    private val loadingProgress = MutableLiveData(0.0)

    val keyword: LiveData<String> = keywordData
    val orderBy: LiveData<SearchOrderByEnum> = orderByData
    val salePageEntities: LiveData<List<ProductCardEntity>> = entitiesData
    val queryOptions: LiveData<QueryOptions> = queryOptionsData
    val filterCount: LiveData<Int> = filterCountData
    val searchResultData: LiveData<SearchResultData> = resultData
    val hotSuggestions: LiveData<List<String>> = hotSuggestionsData
    val emptyResultState: LiveData<Int> = emptyResultData
    val recommendLoadingEvent: LiveData<Event.StartRecommendProductLoading> = recommendLoadingData
    val recommendProducts: LiveData<RecommendProductWrapper> = recommendData

    /** The filter sheet's options (from the last page) and current choice. */
    var filterInfo = SalePageListFilterInfo()
        private set

    private var argument: SearchResultFragmentArgument? = null
    private val products = mutableListOf<ProductCardEntity>()
    /**
     * -1 means no page has loaded yet, which blocks load-more until a first page succeeds.
     */
    private var totalCount = -1
    /**
     * Stays null until the first fetch, so shouldResetLocale is false before any search.
     */
    private var locale: String? = null
    private var searchType = ""
    private var searchId = ""
    /**
     * Points at the page load in flight. A new first page cancels it, so a stale page can't land
     * in the new list.
     */
    private var job: Job? = null

    fun setSearchArgument(argument: SearchResultFragmentArgument, config: ProductCardConfig) {
        // Data-class equality makes a repeated identical argument a no-op, which keeps the current
        // filter and list.
        if (this.argument == argument) return
        this.argument = argument
        keywordData.value = argument.mainQuery
        // Resets the filter to its default for the new keyword.
        queryOptionsData.value = QueryOptions()
    }

    /** A first page (from a fresh list) or the next one; nothing after the last page. */
    fun fetchSalePages(type: FetchSalePageItemType = FetchSalePageItemType.FIRST_PAGE, isSearchByPartNumber: Boolean) {
        val keyword = argument?.mainQuery ?: return
        val isLoadMore = type == FetchSalePageItemType.LOAD_MORE
        // Load-more is skipped while a load runs, before the first page, or once all items are in.
        // Example: with a total of 45 and pages of 20, offsets 20 and 40 load, then it stops at
        // 45.
        if (isLoadMore && (job?.isActive == true || totalCount < 0 || products.size >= totalCount)) return
        job?.cancel()
        val start = if (isLoadMore) products.size else 0
        // Records the locale this search ran in, which shouldResetLocale compares against later.
        locale = NyLocaleConfig(getApplication()).getLocale()
        job = viewModelScope.launch {
            val filter = queryOptions.value?.filter ?: SalePageProductFilterArgument()
            // orderBy starts as DEFAULT, and updateOrderBy only stores non-null values, so the !!
            // holds.
            val result = runCatching { repo.search(keyword, filter, orderBy.value!!, start, pageSize) }
            val page = result.getOrNull()
            if (page == null) {
                // The list stays as it was; the spinner stops.
                resultData.value = SearchResultData(true, emptyList(), PagingOutput(totalCount), "", "")
                return@launch
            }
            // The old list is cleared only after a first page succeeds, so it stays visible during
            // the request.
            if (!isLoadMore) products.clear()
            products += page.salePages
            totalCount = page.totalCount
            // Takes the new pay and delivery options from the page and keeps the member's current
            // selection.
            page.filter?.let { filterInfo = filterInfo.copy(payTypes = it.payTypes, deliveryTypes = it.deliveryTypes) }
            // Publishes a copy, so observers never hold the list that later pages mutate.
            entitiesData.value = products.toList()
            resultData.value = SearchResultData(isLoadMore, page.salePages, PagingOutput(totalCount), "", "")
            // Posts 1 for an empty first page and 0 otherwise; load-more never changes it.
            if (!isLoadMore) emptyResultData.value = if (products.isEmpty()) 1 else 0
        }
    }

    /** Counts the options of the current filter for the filter button. */
    fun fetchSearchFilters(isSearchByPartNumber: Boolean) {
        // Counts the options in the stored selection; the list is not refetched.
        filterCountData.value = SelectedSalePageListFilterOption(filterInfo.selected).count
    }

    /** The filter sheet's confirmed choice: a new query, so the list starts afresh. */
    fun applyFilter(option: SelectedSalePageListFilterOption) {
        // Stores the choice so the sheet reopens with it, then posts it as a fresh query.
        filterInfo = filterInfo.copy(selected = option.argument)
        queryOptionsData.value = QueryOptions(option.argument)
    }

    fun fetchHotSuggestions() {
        viewModelScope.launch {
            // A failed request posts an empty list rather than an error.
            hotSuggestionsData.value = runCatching { repo.hotKeywords() }.getOrDefault(emptyList())
        }
    }

    fun fetchRecommendProducts() {
        val keyword = argument?.mainQuery ?: return
        // Posted before the request, so the UI can show loading while recommendations arrive.
        recommendLoadingData.value = Event.StartRecommendProductLoading
        viewModelScope.launch {
            // On failure, an empty RecommendProductWrapper is posted.
            recommendData.value = runCatching { repo.recommend(keyword) }.getOrDefault(RecommendProductWrapper())
        }
    }

    fun updateOrderBy(orderBy: SearchOrderByEnum) {
        // Only records the order; the next fetchSalePages reads it.
        orderByData.value = orderBy
    }

    fun trackOrderByChanged(orderType: String, screenName: String) {
        AnalyticsManager.getInstance().trackOrderBy(orderType, screenName)
    }

    fun sendGaEvent(category: String, action: String, label: String) {
        // Appends the tracking info to the label. Example: "click" with type "hot" and id "42" is
        // sent as "click hot 42".
        AnalyticsManager.getInstance().sendGaEvent(category, action, "$label $searchType $searchId")
    }

    /** True when the app's language changed since the last search, whose results are then in the old one. */
    fun shouldResetLocale(): Boolean = locale != null && locale != NyLocaleConfig(getApplication()).getLocale()

    /**
     * Marks the given locale as current, so shouldResetLocale is false until the language changes
     * again.
     */
    fun resetLocale(locale: String) {
        this.locale = locale
    }

    fun setLoadingProgress(progress: Double) {
        loadingProgress.value = progress
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    /**
     * Stored for sendGaEvent labels only.
     */
    fun setTrackingInfo(searchType: String, searchId: String) {
        this.searchType = searchType
        this.searchId = searchId
    }

    fun onPageResume() {
        AnalyticsManager.getInstance().sendScreenName("search:" + keyword.value)
    }

    /**
     * pageSize lives in the companion, so a change applies to every instance's later fetches.
     */
    companion object {
        /** Products per page. */
        var pageSize = 20
    }
}

/**
 * Always builds a SearchResultViewModel, whatever modelClass is asked for.
 */
class SearchResultViewModelFactory(private val application: Application, private val repo: SearchRepo) : ViewModelProvider.Factory {
    /**
     * The cast to T can't be checked at runtime, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchResultViewModel(application, repo) as T
}
