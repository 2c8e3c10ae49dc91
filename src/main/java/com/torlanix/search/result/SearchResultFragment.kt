/*
 * Shows product search results as a pull-to-refresh list that can be switched between grid, large
 * and list layouts, with an empty state that offers hot suggestions and recommended products. In
 * onAttach the search arguments go into an activity-scoped SearchResultViewModel; onCreateView
 * inflates the layout and wires the adapter, and onActivityCreated registers the LiveData
 * observers and scroll listeners. A change in query options leads to onRefresh, which clears the
 * list and asks the view model for the first page. Results come back through searchResultData and
 * are either appended or rendered as a new first page. Video product cards are activated after
 * layout passes and when scrolling stops, paused in onPause and released in onDestroyView.
 */
package com.torlanix.search.result

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.TorlaNixApp
import com.torlanix.R
import com.torlanix.ads.google.NyGoogleAdManagerPrefs
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.config.DebugPrefs
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.router.args.ProductPageEntryUtils
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.appendWithSpan
import com.torlanix.category.OrderListItemClickListener
import com.torlanix.category.SalePageListMode
import com.torlanix.category.decoration.SpacesItemDecoration
import com.torlanix.category.newcategory.OnSalePageCategoryProductCardClick
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.category.salepagetoolbarcontroller.TabBarController
import com.torlanix.category.toStringRes
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.model.category.SearchOrderByEnum
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.core.shared.preferences.AppSettingPrefs
import com.torlanix.core.ui.UnitConverter
import com.torlanix.floatingtoolbox.FloatingToolboxViewModel
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.graphql.PagingOutput
import com.torlanix.module.base.R as BaseR
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.openProductReels
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.video.VideoProductCard
import com.torlanix.productcard.video.getVideoPlayPosition
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.SearchPageRecommendARepo
import com.torlanix.search.SearchRepo
import com.torlanix.search.SearchResultPageRecommendARepo
import com.torlanix.search.result.filter.SearchFilterBottomSheetDialogFragment
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.search.searchSourceOf
import com.torlanix.theme.setThemeContent
import com.torlanix.thirdpartyrecommend.RecommendProductType
import com.torlanix.thirdpartyrecommend.ui.RecommendCustomUISetting
import com.torlanix.thirdpartyrecommend.ui.RecommendProductLayout
import com.torlanix.ui.SearchResultMode
import com.torlanix.ui.StackLayout
import com.torlanix.ui.TripleLayoutRecyclerView
import com.torlanix.utils.ActivityNavUtils

/**
 * Acts as the load-more target for its own scroll listener and as the floating toolbox's
 * scroll-to-top handler.
 */
class SearchResultFragment : PullToRefreshFragmentV3(), NewLoadMoreScrollListener.Loadable, OnScrollToTopListener {

    /**
     * The decoration currently attached to the recycler view. onAttach creates it with a 56dp top
     * offset, and each applyListMode call removes it and replaces it with a new instance.
     */
    internal var spacesItemDecoration: SpacesItemDecoration? = null
    /**
     * The layout that was last applied. onStart and every first-page render push it back into the
     * radio banner so the selector matches the list.
     */
    private var listMode = ListMode.GRID
    /**
     * Read from the arguments in onAttach, falling back to an empty string, and used as the search
     * type when tracking each search. It must not be read before onAttach.
     */
    private lateinit var searchType: String
    /**
     * Mirrors the view model's orderBy value. It picks the sort order in showProducts and
     * preselects the entry in the order sheet.
     */
    private var searchOrderBy: SearchOrderByEnum? = null
    /**
     * Stays null until onActivityCreated creates it, so a resetList call made before then resets
     * only the adapter.
     */
    private var loadMoreListener: NewLoadMoreScrollListener? = null
    /**
     * Assigned in onCreateView. Every view getter below looks its view up from this field, so none
     * of them may be read before onCreateView runs.
     */
    private lateinit var root: View
    /**
     * Scoped to the activity, so the factory runs only when the activity holds no instance yet.
     * The repo it builds wraps this fragment's productCardDataSource, which is also the source for
     * the product card view model.
     */
    private val searchViewModel: SearchResultViewModel by activityViewModels {
        val application = context?.applicationContext as Application
        SearchResultViewModelFactory(
            application,
            SearchRepo(
                productCardDataSource,
                SearchPageRecommendARepo(requireContext()),
                SearchResultPageRecommendARepo(requireContext()),
                AppSettingPrefs(requireContext()),
                NyGoogleAdManagerPrefs(requireContext()),
            )
        )
    }

    /**
     * Each view getter calls findViewById on root every time it is read, so no view reference is
     * kept between calls.
     */
    private val mainLayout get() = root.findViewById<View>(R.id.salepage_list_main_layout)
    private val emptyLayout get() = root.findViewById<ConstraintLayout>(R.id.empty_layout)
    private val emptyPoweredBySmartTag get() = root.findViewById<TextView>(R.id.search_empty_powered_by_smart_tag)
    private val shopBrandBottom get() = root.findViewById<RelativeLayout>(R.id.shop_brand_bottom)
    private val radioBanner get() = root.findViewById<RadioBannerV2>(R.id.salepage_list_radiogroup)
    private val progressBar get() = root.findViewById<ProgressBar>(R.id.progressbar)

    private val recyclerView get() = root.findViewById<TripleLayoutRecyclerView>(R.id.recyclerview)
    private val tabBar get() = root.findViewById<LinearLayout>(R.id.salepage_list_tabbar)

    private val hotSuggestLayout get() = root.findViewById<View>(R.id.search_hotsuggest_layout)

    private val hotSuggestView get() = root.findViewById<StackLayout>(R.id.search_hotsuggest_view)

    private val filterButton get() = root.findViewById<LinearLayout>(R.id.salepage_list_filter_button)
    private val filterButtonText get() = root.findViewById<TextView>(R.id.salepage_list_filter_button_text)
    private val orderByButton get() = root.findViewById<LinearLayout>(R.id.salepage_list_orderby_button)
    private val orderByButtonText get() = root.findViewById<TextView>(R.id.salepage_list_orderby_button_text)
    private val filterLayout get() = root.findViewById<ViewGroup>(R.id.salepage_list_filter_layout)
    private val countFixedView get() = root.findViewById<View>(R.id.search_count_fixed_view)
    private val countTitle get() = root.findViewById<TextView>(R.id.salepage_list_count_title)
    private val smartTagProvider get() = root.findViewById<TextView>(R.id.salepage_list_smart_tag_provider)
    private val emptyViewScrollView get() = root.findViewById<ScrollView>(R.id.scroll_layout)
    private val recommendProducts: ComposeView get() = root.findViewById<ComposeView>(R.id.recommend_products)

    private val floatingToolbox get() = root.findViewById<FloatingToolbox>(R.id.search_floating_toolbox)

    /**
     * Obtained through requireContext, so its first use must happen while the fragment is
     * attached.
     */
    private val videoActivationManager by lazy { ProductCardVideoActivationManager.getInstance(requireContext()) }

    /**
     * Handed to the adapter. Both kinds of click first log a tracking event based on the card's
     * position and then navigate.
     */
    private val onClickListener = object : OnSalePageCategoryProductCardClick {
        override fun onProductClick(productInfo: ProductCardSalePageInfo, adapterPosition: Int) {
            trackSearchClick(adapterPosition)
            // Opens the product page with entry type "Normal" and a search source derived from the
            // keyword's current value.
            ProductPageEntryUtils.productPageRoute(
                NyRouteDestinations,
                productInfo.salePageId,
                isRestockNotify = false,
                entryType = "Normal",
                searchSource = searchSourceOf(searchViewModel.keyword.value),
            ).navigate(requireActivity())
        }

        override fun onProductReelsClick(productCardModel: ProductCardSalePageInfo, position: Int) {
            trackSearchClick(position)
            openProductReels(requireContext(), productCardModel.salePageId)
        }

        // Positions 0 to 3 send the "click 4" action and label, and every later position sends the
        // "other" pair. For example, a tap on the fifth card (position 4) is logged as "other".
        private fun trackSearchClick(position: Int) {
            if (position < 4) {
                searchViewModel.sendGaEvent(
                    getString(BaseR.string.ga_category_search),
                    getString(BaseR.string.ga_action_click_4),
                    getString(BaseR.string.ga_label_sale_click_search_4),
                )
            } else {
                searchViewModel.sendGaEvent(
                    getString(BaseR.string.ga_category_search),
                    getString(BaseR.string.ga_action_click_other),
                    getString(BaseR.string.ga_label_ga_label_sale_click_search_other),
                )
            }
        }
    }

    /**
     * Built on first access, which is the adapter assignment in onCreateView. It receives the
     * click listener above and the shared video activation manager.
     */
    private val categoryAdapter by lazy {
        SalePageCategoryAdapterV3(
            this,
            this,
            onClickListener,
            true,
            videoActivationManager,
        )
    }

    /**
     * Created together with the fragment and shared by the search repo and the product card view
     * model. showProducts writes into its entity cache, and onProductsLoaded replaces its
     * entities.
     */
    private val productCardDataSource: DefaultProductCardDataSource = DefaultProductCardDataSource()

    /**
     * Scoped to the fragment. It is reset before each batch of products, on every
     * restricted-product change and before recommendations are shown.
     */
    private val productCardViewModel: ProductCardViewModel by viewModels {
        ProductCardViewModelFactory(requireContext(), productCardDataSource)
    }

    private val floatingToolboxViewModel: FloatingToolboxViewModel by viewModels()

    private val debugPrefs by lazy { DebugPrefs(requireContext()) }

    /**
     * Called by the load-more listener to request the next page as LOAD_MORE. onSearchResultData
     * appends any result whose isLoadMore flag is set.
     */
    override fun loadMore() {
        searchViewModel.fetchSalePages(FetchSalePageItemType.LOAD_MORE, isSearchByPartNumber)
    }

    /**
     * Empties the adapter and resets the load-more listener so paging starts again. onRefresh
     * calls it before fetching a new first page.
     */
    fun resetList() {
        categoryAdapter.clear()
        loadMoreListener?.reset()
    }

    /**
     * Builds the count line from three spans: the head text and tail text in the black_20 color,
     * with the number in its own color between them. For example, a count of 37 reads head + "37"
     * + tail.
     */
    fun updateSalePageCount(count: Int) {
        countFixedView.setBackgroundColor(requireContext().getColor(BaseR.color.cms_color_white))
        countTitle.text = SpannableStringBuilder()
            .appendWithSpan(
                resources.getString(R.string.search_salepage_count_head),
                ForegroundColorSpan(resources.getColor(BaseR.color.cms_color_black_20, null)),
            )
            .appendWithSpan(count.toString(), ForegroundColorSpan(Color.parseColor("#ff5353")))
            .appendWithSpan(
                resources.getString(R.string.search_salepage_count_end),
                ForegroundColorSpan(resources.getColor(BaseR.color.cms_color_black_20, null)),
            )
    }

    /**
     * Uses three ranges. A count from 1 to 99 shows the filter label with the count inside the
     * brackets string, in the highlight color. A count of 100 or more caps at "99+", so 150 shows
     * the label with "99+". Zero or a negative count shows the plain label in black_20.
     */
    fun updateFilterCount(count: Int, context: Context) {
        when {
            count in 1..99 -> {
                filterButtonText.text = "${context.getString(R.string.search_filter)}${context.getString(
                    BaseR.string.brackets, count.toString(),
                )}"
                filterButtonText.setTextColor(CmsColor.getInstance().getHighlightTextColor())
            }
            count >= 100 -> {
                filterButtonText.text = "${context.getString(
                    R.string.search_filter,
                )}${context.getString(BaseR.string.brackets, "99+")}"
                filterButtonText.setTextColor(CmsColor.getInstance().getHighlightTextColor())
            }
            else -> {
                filterButtonText.text = context.getString(R.string.search_filter)
                filterButtonText.setTextColor(
                    context.getColor(BaseR.color.cms_color_black_20),
                )
            }
        }
    }

    /**
     * Called from onCreateView. The orderBy observer keeps searchOrderBy and the order button
     * label in step with the view model for as long as the view lives.
     */
    fun setupClickListeners() {
        filterButton.setOnClickListener { view -> showFilterSheet(view) }
        orderByButton.setOnClickListener { view -> showOrderSheet(view) }
        searchViewModel.orderBy.observe(viewLifecycleOwner) { onOrderByChanged(it) }
    }

    fun showHotSuggestions(query: List<String>) {
        hotSuggestView.removeAllViews()
        if (query.isEmpty()) {
            hotSuggestLayout.visibility = View.GONE
            return
        }

        hotSuggestLayout.visibility = View.VISIBLE
        val layoutParams = StackLayout.LayoutParams(
            StackLayout.LayoutParams.WRAP_CONTENT,
            StackLayout.LayoutParams.WRAP_CONTENT,
        )
        val dynamicTextColor = CmsColor.getInstance().getTagTextColor()
        query.forEach { queryText ->
            val textView = TextView(context).apply {
                text = queryText
                this.layoutParams = layoutParams
                setBackgroundResource(R.drawable.search_hot_suggest_tag)
                setTextColor(dynamicTextColor)
                textSize = 13f
                setOnClickListener(tagClickListener)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }
            hotSuggestView.addView(textView)
        }
    }

    /**
     * Called by the floating toolbox.
     */
    override fun onScrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Shows the provider name as a toast only when it is non-empty and debug mode is on. Nothing
     * happens once the fragment has no context.
     */
    fun showSmartTagProvider(smartTagProvider: String) {
        if (smartTagProvider.isNotEmpty() && debugPrefs.isDebugModeEnabled()) {
            context?.let { ContextUtils.showToast(it, smartTagProvider) }
        }
    }

    /**
     * Swaps the decoration and the span count. LARGE uses 1 span, GRID uses 2, and any other mode
     * is treated as LIST with 1 span. The old decoration is removed first so its spacing is not
     * applied twice. When no decoration is held, the method returns before changing anything.
     */
    fun applyListMode(mode: SalePageListMode) {
        spacesItemDecoration?.let {
            recyclerView.removeItemDecoration(it)
        } ?: return
        // Makes the recycler view recompute item offsets after the old decoration is removed.
        recyclerView.invalidateItemDecorations()
        val decoration = SpacesItemDecoration()
        val viewType: SalePageCategoryAdapterV3.ViewType = when (mode) {
            SalePageListMode.LARGE -> {
                configureDecoration(decoration, mode)
                recyclerView.addItemDecoration(decoration)
                recyclerView.setViewSpan(1)
                listMode = ListMode.LARGE
                SalePageCategoryAdapterV3.ViewType.LARGE
            }

            SalePageListMode.GRID -> {
                configureDecoration(decoration, mode)
                recyclerView.addItemDecoration(decoration)
                recyclerView.setViewSpan(2)
                listMode = ListMode.GRID
                SalePageCategoryAdapterV3.ViewType.GRID
            }

            else -> {
                configureDecoration(decoration, mode)
                recyclerView.addItemDecoration(decoration)
                recyclerView.setViewSpan(1)
                listMode = ListMode.LIST
                SalePageCategoryAdapterV3.ViewType.LIST
            }
        }

        // Kept so that the next mode switch can remove this decoration.
        spacesItemDecoration = decoration
        categoryAdapter.setViewType(viewType)
        // Re-evaluates video cards once the new layout has been drawn.
        recyclerView.runAfterLayout()
    }

    override fun getToolbarElevation(): Elevation = Elevation.LevelZero

    /**
     * Runs after the view exists, so the observers bound to viewLifecycleOwner and the scroll
     * listeners have views to attach to. The tab bar controller receives the tab bar and its
     * height in pixels.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeLiveData()
        loadMoreListener = NewLoadMoreScrollListener(
            this,
            TabBarController(
                tabBar,
                UnitConverter.dimenToPx(requireContext(), BaseR.dimen.salepage_list_tabbar_height),
                0,
            ),
        )
        // Attaches the load-more listener wrapped in NewPauseOnScrollListener.
        recyclerView.addOnScrollListener(NewPauseOnScrollListener(loadMoreListener))
        recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // When scrolling stops, the video cards are re-evaluated after the next layout
                    // pass.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        recyclerView.runAfterLayout()
                    }
                }
            },
        )
        // Every scroll of the empty-state view restarts the delayed activation.
        emptyViewScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            scheduleScrollEmptyViewIntoView()
        }
    }

    /**
     * Sets adjust-pan as the soft-input mode on the host activity. It also reads the search type
     * and creates the first decoration, converting its 56dp top offset with the app's display
     * metrics. The parcelable argument reaches the view model here, before any view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            context.window
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        searchType = arguments?.getString(EXTRA_SEARCH_TYPE) ?: ""
        spacesItemDecoration = SpacesItemDecoration().apply {
            setTopOffset(UnitConverter.dpToPx(56f, TorlaNixApp.getAppResources().displayMetrics))
        }
        // 載入搜尋參數
        arguments?.getParcelable<SearchResultFragmentArgument>(ARG)?.let { arg ->
            searchViewModel.setSearchArgument(arg, ProductCardConfig(context))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.search_list_main, container, false)
        // Must be assigned before any view getter is read, because all of them look up from root.
        root = view
        radioBanner.setRadioBannerOnClickListener { mode -> onListModeSelected(mode) }
        // Two spans match the default GRID list mode.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        productCardDataSource.setScreenName(getString(BaseR.string.fa_search))
        productCardDataSource.setCardMode(SearchResultMode())
        // The data source gets its screen name, card mode and card option before the adapter is
        // attached.
        productCardDataSource.setCardOption(ProductCardConfig(requireContext()).cardOption())

        recyclerView.adapter = categoryAdapter
        initSwipeRefreshLayout(view.findViewById(R.id.ptr_layout))
        setupRefreshLayout()

        recyclerView.setTabBar(tabBar)
        recyclerView.setBackgroundColor(requireContext().getColor(BaseR.color.cms_color_white))
        view.findViewById<View>(R.id.salepage_category_tree_bar).visibility = View.GONE
        setupClickListeners()
        Elevation.elevate(filterLayout, Elevation.LevelOne)
        return view
    }

    /**
     * Collects the recycler view's current children that are VideoProductCard instances and
     * releases them. This happens before super, while those views still exist.
     */
    override fun onDestroyView() {
        recyclerView.children.filter(::isVideoProductCard).toList().let {
            videoActivationManager.release(it)
        }
        super.onDestroyView()
    }

    /**
     * Pauses video playback whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        videoActivationManager.pause()
    }

    /**
     * Clears the empty state, the smart-tag notice, the hot suggestions and the list, then fetches
     * page one. Pull-to-refresh, an order change and a query-options change all take this path.
     */
    override fun onRefresh() {
        hideEmptyLayout()
        emptyPoweredBySmartTag.visibility = View.GONE
        hotSuggestLayout.visibility = View.GONE
        resetList()
        searchViewModel.fetchSalePages(isSearchByPartNumber = isSearchByPartNumber)
    }

    /**
     * Resets the toolbox, notifies the view model that the page resumed, and re-activates video
     * cards after layout.
     */
    override fun onResume() {
        super.onResume()
        floatingToolboxViewModel.reset()
        searchViewModel.onPageResume()
        recyclerView.runAfterLayout()
    }

    /**
     * Puts the banner selection back in line with listMode.
     */
    override fun onStart() {
        super.onStart()
        radioBanner.setCheckedMode(listMode)
    }

    /**
     * The scroll detector lets the toolbox react to recycler view scrolling. The fragment serves
     * as its scroll-to-top listener, and the binding follows the view lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScrollDetector(floatingToolbox).attachTo(recyclerView)
        floatingToolbox.setOnScrollToTopListener(this)
        floatingToolbox.bind(floatingToolboxViewModel, viewLifecycleOwner)
    }

    /**
     * Places the refresh indicator with a start offset of 0 px and an end offset of 70dp converted
     * to pixels.
     */
    fun setupRefreshLayout() {
        getRefreshLayout()?.setProgressViewOffset(
            false,
            START_OFFSET_PX,
            UnitConverter.dpToPx(END_OFFSET_DP, TorlaNixApp.getAppResources().displayMetrics),
        )
        setupPullToRefresh()
    }

    /**
     * Caches every item in the data source by salePageId, so a later item with the same id
     * overwrites an earlier one. When sorting is enabled, the batch is sorted by searchOrderBy, or
     * DEFAULT when that is null, before it goes to the adapter.
     */
    fun showProducts(items: List<ProductCardEntity>) {
        items.forEach {
            productCardDataSource.mutableEntityCache[it.salePageId] = it
        }
        productCardViewModel.reset()
        categoryAdapter.addProducts(
            if (NyConfigV2.isProductSortEnabled()) {
                productCardViewModel.sortProducts(items, this.searchOrderBy ?: SearchOrderByEnum.DEFAULT)
            } else {
                items
            },
        )
        recyclerView.runAfterLayout()
    }

    /**
     * Posts the activation onto the view's message queue so that it runs after the current layout
     * pass and sees the laid-out children.
     */
    private fun View.runAfterLayout() {
        post { activateVideoCard(this) }
    }

    /**
     * Only a RecyclerView receiver leads to activation. Any other view returns before the manager
     * is called.
     */
    private fun activateVideoCard(view: View) {
        videoActivationManager.activate(getVideoPlayPosition(view as? RecyclerView ?: return))
    }

    /**
     * Debounces scroll events by dropping the pending runnable and posting it again. A burst of
     * scroll events therefore produces one run, 150 ms after the last event.
     */
    internal fun scheduleScrollEmptyViewIntoView() {
        emptyViewScrollView.removeCallbacks(scrollRunnable)
        emptyViewScrollView.postDelayed(scrollRunnable, 150L)
    }

    /**
     * Created together with the fragment, so it already exists when any callback schedules it.
     */
    private val scrollRunnable = Runnable {
        emptyViewScrollView.runAfterLayout()
    }

    /**
     * Read from the arguments on every access, and false when absent.
     */
    private val isSearchByPartNumber: Boolean
        get() = arguments?.getBoolean(EXTRA_IS_SEARCH_BY_PART_NUMBER) ?: false

    private fun isVideoProductCard(view: View): Boolean {
        return view is VideoProductCard
    }

    private fun showEmptyLayout() {
        emptyLayout.visibility = View.VISIBLE
    }

    private fun hideEmptyLayout() {
        emptyLayout.visibility = View.GONE
    }

    private fun setSalePageTitle(title: String) {
        setToolbarTitle(title)
    }

    /**
     * Sets the mode, the xsmall spacing resource, the header flag and a top offset equal to the
     * tab bar height in whole pixels. The offset is null when the fragment has no context.
     */
    private fun configureDecoration(
        decoration: SpacesItemDecoration,
        mode: SalePageListMode,
    ) {
        decoration.setMode(mode)
        decoration.setSpace(BaseR.dimen.xsmall_space)
        decoration.setHasHeader(true)
        val tabbarClearance = context?.resources?.getDimension(BaseR.dimen.salepage_list_tabbar_height)?.toInt()
        decoration.setTopOffset(tabbarClearance)
    }

    /**
     * Starts a new search using the tapped tag's text. The cast holds because tagClickListener is
     * set only on the TextViews built in showHotSuggestions.
     */
    private fun onSearchSuggestionClick(view: View) {
        ActivityNavUtils.openSearchResult(
            context,
            (view as TextView).text.toString(),
            false,
            null,
            null,
            false,
        )
    }

    /**
     * Shows the sheet in the child fragment manager under the tag "TagFilter".
     */
    private fun showFilterSheet(view: View) {
        SearchFilterBottomSheetDialogFragment().show(
            childFragmentManager,
            "TagFilter",
        )
    }

    /**
     * Sets the selected order after show, passing the current order type or an empty string when
     * no order is set.
     */
    private fun showOrderSheet(view: View) {
        val fragment = OrderBottomSheetDialogFragment(1, false).apply {
            setOnOrderItemClickListener(orderListItemClickListener)
        }
        fragment.show(childFragmentManager, "TagOrder")

        fragment.setSelectedOrderType(searchOrderBy?.orderType ?: "")
    }

    // 當用戶點擊排序選項時的監聽器
    private val orderListItemClickListener = OrderListItemClickListener { orderByBase ->
        val orderBy = SearchOrderByEnum.valueOf(orderByBase.toString())
        // valueOf needs the chosen item's toString to match a SearchOrderByEnum constant name
        // exactly. The label, the view model's order and the tracking are all updated before
        // onRefresh reloads from page one.
        orderByButtonText.text = getString(orderBy.toStringRes())
        searchViewModel.updateOrderBy(orderBy)
        searchViewModel.trackOrderByChanged(orderBy.orderType, getString(BaseR.string.fa_search))
        onRefresh()
    }

    private val tagClickListener = View.OnClickListener { onSearchSuggestionClick(it) }

    /**
     * Called from onActivityCreated. Every observer is tied to viewLifecycleOwner, so they stop
     * when the view is destroyed.
     */
    private fun observeLiveData() {
        RestrictedProduct.getRestrictedChanged().observe(viewLifecycleOwner) { onRestrictedProductChanged(it) }
        searchViewModel.salePageEntities.observe(viewLifecycleOwner) { onProductsLoaded(it) }
        searchViewModel.queryOptions.observe(viewLifecycleOwner) { onQueryOptionsChanged(it) }
        searchViewModel.filterCount.observe(viewLifecycleOwner) { onFilterCountChanged(it) }
        searchViewModel.searchResultData.observe(viewLifecycleOwner) { onSearchResultData(it) }
        searchViewModel.hotSuggestions.observe(viewLifecycleOwner) { onHotSuggestions(it) }
        searchViewModel.emptyResultState.observe(viewLifecycleOwner) { onResultCountFlag(it) }
        searchViewModel.keyword.observe(viewLifecycleOwner) { onKeywordChanged(it) }
        searchViewModel.recommendLoadingEvent.observe(viewLifecycleOwner) { onRecommendLoading(it) }
        searchViewModel.recommendProducts.observe(viewLifecycleOwner) { onRecommendProducts(it) }
    }

    /**
     * Stores the order used for sorting and for the order sheet, and relabels the button to match.
     */
    private fun onOrderByChanged(orderBy: SearchOrderByEnum?) {
        searchOrderBy = orderBy
        orderByButtonText.text = getString(orderBy!!.toStringRes())
    }

    /**
     * Any change clears the product card view model. The value itself is ignored.
     */
    private fun onRestrictedProductChanged(
        @Suppress("UNUSED_PARAMETER") isRestricted: Boolean?,
    ) {
        productCardViewModel.reset()
    }

    /**
     * Hands the loaded entities to the data source shared with the product card view model.
     */
    private fun onProductsLoaded(entities: List<ProductCardEntity>?) {
        productCardDataSource.updateEntities(entities!!)
    }

    private fun onFilterCountChanged(count: Int?) {
        updateFilterCount(count!!, root.context)
    }

    /**
     * Takes one of two paths. If the view model says the locale should reset, it resets to the
     * current locale config and refreshes. Otherwise it shows progress, sets the loading progress
     * to 0.8 and the loading flag, tracks the search under a newly generated search id, stores
     * that id, refreshes, and then fetches filters. Each new set of query options therefore gets
     * its own search id.
     */
    private fun onQueryOptionsChanged(queryOptions: QueryOptions?) {
        if (searchViewModel.shouldResetLocale()) {
            searchViewModel.resetLocale(NyLocaleConfig(root.context).getLocale())
            onRefresh()
        } else {
            progressBar.visibility = View.VISIBLE
            searchViewModel.setLoadingProgress(0.8)
            searchViewModel.setLoading(true)
            val searchId = IdManager.generateSearchId()
            AnalyticsManager.getInstance()
                .trackSearch(
                    context,
                    searchType,
                    searchId,
                )
            searchViewModel.setTrackingInfo(searchType, searchId)
            onRefresh()
            searchViewModel.fetchSearchFilters(isSearchByPartNumber)
        }
    }

    /**
     * Acts only while a refresh layout exists: it stops the spinner, hides progress, and then
     * either appends a load-more page or renders a full first page. The main layout is made
     * visible in every case.
     */
    private fun onSearchResultData(uiData: SearchResultData) {
        with(getRefreshLayout()) {
            if (this != null) {
                isRefreshing = false
                progressBar.visibility = View.GONE
                if (uiData.isLoadMore) {
                    showProducts(uiData.salePages)
                } else {
                    showSearchResult(uiData.salePages, uiData.paging, this, uiData.copyrightNotice, uiData.provider)
                }
            }
        }
        mainLayout.visibility = View.VISIBLE
    }

    /**
     * A hot-suggestion result also ends the loading state shown by the progress bar.
     */
    private fun onHotSuggestions(hotSuggestions: List<String>?) {
        progressBar.visibility = View.GONE
        showHotSuggestions(hotSuggestions!!)
    }

    /**
     * Only the value 1 takes effect: it requests hot suggestions, shows the empty layout and hides
     * the refresh layout. Null and any other value do nothing.
     */
    private fun onResultCountFlag(flag: Int?) {
        if (flag != null && flag == 1) {
            searchViewModel.fetchHotSuggestions()
            showEmptyLayout()
            getRefreshLayout()?.visibility = View.GONE
        }
    }

    private fun onKeywordChanged(keyword: String?) {
        // Appends the keyword directly after the title string.
        setSalePageTitle(getString(R.string.search_salepage_title) + keyword)
    }

    /**
     * Sets the composition strategy only when a view-tree lifecycle owner is present, then
     * replaces any earlier recommendation content with an empty composition while loading.
     */
    private fun onRecommendLoading(
        @Suppress("UNUSED_PARAMETER") event: SearchResultViewModel.Event.StartRecommendProductLoading,
    ) {
        with(recommendProducts) {
            if (findViewTreeLifecycleOwner() != null) {
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
                )
            }
            setThemeContent {
            }
        }
    }

    private fun onRecommendProducts(wrapper: RecommendProductWrapper) {
        productCardViewModel.reset()
        with(recommendProducts) {
            if (findViewTreeLifecycleOwner() != null) {
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
                )
            }
            if (wrapper.products.isEmpty()) {
                this.visibility = View.GONE
            } else {
                this.visibility = View.VISIBLE
                setThemeContent {
                    RecommendProductLayout(
                        false,
                        wrapper.products,
                        RecommendCustomUISetting(
                            title = wrapper.title,
                            horizontalPadding = 12,
                            itemSpacing = 12,
                            copyRight = RecommendCustomUISetting.CopyRight(wrapper.copyRight),
                        ),
                        wrapper.tracking,
                        RecommendProductType.Grid,
                        this@SearchResultFragment,
                    )
                }
            }
        }
        // Tracking and the delayed scroll happen only when there are products to show.
        if (wrapper.products.isNotEmpty()) {
            AnalyticsManager.getInstance().trackRecommendProducts(wrapper)
            scheduleScrollEmptyViewIntoView()
        }
    }

    /**
     * Invoked by clicks on the radio banner.
     */
    internal fun onListModeSelected(mode: SalePageListMode) {
        applyListMode(mode)
    }

    internal fun showSearchResult(
        salePages: List<ProductCardEntity>,
        paging: PagingOutput,
        swipeRefreshLayout: SwipeRefreshLayout,
        copyrightNotice: String,
        provider: String,
    ) {
        // The loading flag is cleared first, whatever the result.
        searchViewModel.setLoading(false)
        shopBrandBottom.visibility = View.VISIBLE
        if (salePages.isNotEmpty()) {
            swipeRefreshLayout.visibility = View.VISIBLE
            recyclerView.setHasHeaderPicture(true)
            spacesItemDecoration?.setHasHeader(true)
            updateSalePageCount(paging.totalCount)
            categoryAdapter.setTotalCount(paging.totalCount)
            showProducts(salePages)
            hotSuggestLayout.visibility = View.GONE
            hideEmptyLayout()
            emptyPoweredBySmartTag.visibility = View.GONE
            countFixedView.visibility = View.VISIBLE
            if (copyrightNotice.isEmpty()) {
                smartTagProvider.visibility = View.GONE
            } else {
                smartTagProvider.visibility = View.VISIBLE
                smartTagProvider.text = copyrightNotice
            }
            showSmartTagProvider(provider)
        } else {
            swipeRefreshLayout.visibility = View.GONE
            hotSuggestLayout.visibility = View.VISIBLE
            countFixedView.visibility = View.GONE
            showEmptyLayout()
            if (copyrightNotice.isEmpty()) {
                emptyPoweredBySmartTag.visibility = View.GONE
            } else {
                emptyPoweredBySmartTag.visibility = View.VISIBLE
                emptyPoweredBySmartTag.text = copyrightNotice
            }
            showSmartTagProvider(provider)
            searchViewModel.fetchRecommendProducts()
        }

        radioBanner.setCheckedMode(listMode)
    }

    /**
     * Holds the refresh offsets and the argument keys. Only ARG is public.
     */
    companion object {
        private const val START_OFFSET_PX = 0
        private const val END_OFFSET_DP = 70F

        private const val EXTRA_SEARCH_TYPE = "com.torlanix.extra.searchType"

        const val ARG = "com.torlanix.search.result.ARG"

        private const val EXTRA_IS_SEARCH_BY_PART_NUMBER = "com.torlanix.extra.isSearchByPartNumber"

        /**
         * Puts the arguments in a bundle. A null searchType is stored as null, and onAttach then
         * falls back to an empty string. A null shippingType or categoryId becomes an empty
         * string, and categoryId is stored as the argument's tag.
         */
        fun newInstance(
            searchWord: String,
            searchType: String?,
            shippingType: String?,
            categoryId: String?,
            isSearchByPartNumber: Boolean = false,
        ): SearchResultFragment = SearchResultFragment().apply {
            arguments = Bundle().apply {
                putParcelable(
                    ARG,
                    SearchResultFragmentArgument(
                        mainQuery = searchWord,
                        tag = categoryId.orEmpty(),
                        shippingType = shippingType.orEmpty(),
                    ),
                )
                putString(EXTRA_SEARCH_TYPE, searchType)
                putBoolean(EXTRA_IS_SEARCH_BY_PART_NUMBER, isSearchByPartNumber)
            }
        }
    }
}
