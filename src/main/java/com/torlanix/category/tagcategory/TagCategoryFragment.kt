/*
 * Shows a product listing for the tag keys passed in the fragment arguments, with sort, list-mode
 * and smart-tag controls, recommendation sections, pull-to-refresh, paging and autoplaying video
 * cards. onCreateView inflates the layout, reads the tag keys and then wires the adapter, grid,
 * controls and LiveData observers in order, and onViewCreated then asks TagCategoryViewModel for
 * the first page. The view model drives the screen through LiveData: loading, empty, list mode,
 * items, recommendations, sort order and share URL each update the adapter or a view. User actions
 * flow the other way, as calls such as changeOrderBy, changeListMode, loadNextPage, refresh and
 * createShareLink. After any change to the list's content or layout, video playback is re-targeted
 * to the visible card.
 */
package com.torlanix.category.tagcategory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.cpdl.AnalyticsInfo
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.menu.MenuEnum
import com.torlanix.base.menu.MenuItemUtils
import com.torlanix.base.menu.shareview.ShareActionProvider
import com.torlanix.base.router.args.productPage
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.branding.BrandingHelper
import com.torlanix.category.SalePageListMode
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.tagcategory.TagCategoryAdapter.ViewType
import com.torlanix.category.ui.SmartTagView
import com.torlanix.core.model.category.IOrderByEnum
import com.torlanix.core.model.category.OrderByEnum
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.FloatingToolboxViewModel
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.openProductReels
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.video.VideoProductCard
import com.torlanix.productcard.video.getVideoPlayPosition
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2
import com.torlanix.thirdpartyrecommend.ThirdPartyRecommendTrackingTool
import com.torlanix.ui.TagCategoryMode
import com.torlanix.ui.TripleLayoutRecyclerView
import com.torlanix.utils.ContentDescriptionUtils
import com.torlanix.views.TorlanixEmptyView

/**
 * The load-more scroll listener calls back into loadMore through Loadable, and the floating
 * toolbox calls onScrollToTop through OnScrollToTopListener.
 */
class TagCategoryFragment : com.torlanix.base.views.appcompat.PullToRefreshFragmentV3(),
    FloatingToolboxOwner, com.torlanix.base.views.custom.NewLoadMoreScrollListener.Loadable, OnScrollToTopListener {

    lateinit var adapter: TagCategoryAdapter

    /**
     * The view lookups below read this, so none of them may be touched before onCreateView
     * assigns it, or a lateinit access exception is thrown.
     */
    lateinit var root: View

    /**
     * Built once on first use and handed to both the tag view model factory and the product card
     * view model factory, so both view models share one data source.
     */
    val productCardDataSource by lazy { createProductCardDataSource() }

    /**
     * The factory runs on first access, which is in observeEmptyViewState after onCreateView has
     * filled tagKeys, so the view model is created with the keys already present.
     */
    val tagCategoryViewModel by viewModels<TagCategoryViewModel> { createViewModelFactory() }

    lateinit var productCardViewModel: ProductCardViewModel

    lateinit var shareable: ShareableV2

    /**
     * Every access runs findViewById on root again; nothing is cached, so this and the other view
     * getters only work while root holds the current view.
     */
    val recyclerView get() = findRecyclerView()

    /**
     * One decoration instance is kept for the fragment's life and reconfigured on each list-mode
     * change instead of being replaced.
     */
    val itemDecoration by lazy { createItemDecoration() }

    private val emptyView get() = findEmptyView()

    private val floatingToolbox get() = findFloatingToolbox()

    val progressBar get() = findProgressBar()

    val orderByButton get() = findOrderByButton()

    val orderByButtonText get() = findOrderByButtonText()

    private val filterButton get() = findFilterButton()

    val radioBanner get() = findRadioBanner()

    val swipeRefreshLayout get() = findSwipeRefreshLayout()

    private val smartTagView get() = findSmartTagView()

    private val floatingToolboxViewModel by viewModels<FloatingToolboxViewModel>()

    /**
     * Filled from the arguments in onCreateView and also used for sharing, screen tracking and the
     * smart tag view's current look.
     */
    val tagKeys = mutableListOf<String>()

    val brandingHelper: BrandingHelper by lazy { createBrandingHelper() }

    private val videoActivationManager: ProductCardVideoActivationManager by lazy {
        createVideoActivationManager()
    }

    /**
     * Created with this fragment as the Loadable, so scrolling near the end ends up in loadMore;
     * onRefresh resets it.
     */
    val loadMoreScrollListener:
        com.torlanix.base.views.custom.NewLoadMoreScrollListener by lazy { createLoadMoreListener() }

    private fun findProgressBar() = root.findViewById(com.torlanix.R.id.progressbar) as ProgressBar

    private fun findOrderByButton() =
        root.findViewById(com.torlanix.R.id.salepage_list_orderby_button) as LinearLayout

    private fun findOrderByButtonText() =
        root.findViewById(com.torlanix.R.id.salepage_list_orderby_button_text) as TextView

    private fun findFilterButton() =
        root.findViewById(com.torlanix.R.id.salepage_list_filter_button) as LinearLayout

    private fun findRadioBanner() =
        root.findViewById(com.torlanix.R.id.salepage_list_radiogroup) as RadioBannerV2

    private fun findSwipeRefreshLayout() = root.findViewById(com.torlanix.R.id.ptr_layout) as SwipeRefreshLayout

    private fun findSmartTagView() = root.findViewById(com.torlanix.R.id.tag_category_smart_tag_view) as SmartTagView

    private fun findFloatingToolbox() = root.findViewById(com.torlanix.R.id.floating_toolbox) as FloatingToolbox

    private fun findRecyclerView() = root.findViewById(com.torlanix.R.id.recyclerview) as TripleLayoutRecyclerView

    private fun findEmptyView() = root.findViewById(com.torlanix.R.id.empty_view) as TorlanixEmptyView

    private fun createItemDecoration() = TagCategoryItemDecoration()

    /**
     * Card options come from ProductCardConfig, so requireContext() means this must first be read
     * while the fragment is attached.
     */
    private fun createProductCardDataSource() =
        DefaultProductCardDataSource().apply {
            setCategoryMode(TagCategoryMode())
            setCardOption(ProductCardConfig(requireContext()).cardOption())
        }

    private fun createBrandingHelper() = BrandingHelper()

    private fun createViewModelFactory() =
        TagCategoryViewModelFactory(
            requireContext(),
            tagKeys,
            productCardDataSource,
            context?.let { ProductCardConfig(it).isRecommendEnabled() } == true
        )

    private fun createVideoActivationManager(): ProductCardVideoActivationManager {
        return ProductCardVideoActivationManager.getInstance(requireContext())
    }

    private fun createLoadMoreListener() =
        NewLoadMoreScrollListener(this, null)

    /**
     * Must run before setupRecyclerView, which attaches this adapter and reads it in the span
     * lookup, and before observeViewModel, whose observers use both the adapter and
     * productCardViewModel.
     */
    fun setupAdapter() {
        adapter = TagCategoryAdapter(
            this,
            this,
            videoActivationManager
        ).apply {
            // Every recommendation click is tracked, but the sale page opens only when openPage is
            // true.
            setOnRecommendProductClick { product, trackingInfo, openPage ->
                ThirdPartyRecommendTrackingTool().trackClick(product, trackingInfo)
                if (openPage) {
                    openSalePage(product.salePageId.toInt())
                }
            }

            // Both card and reels clicks are tracked the same way; they differ only in which
            // screen opens, and reels open only while a context is present.
            setOnProductCardClickListener(object : OnProductCardClickListener {
                override fun onReelsMediaClick(salePageInfo: ProductCardSalePageInfo) {
                    trackCardClick(salePageInfo)
                    context?.let { openProductReels(it, salePageInfo.salePageId) }
                }

                override fun onCardClick(salePageInfo: ProductCardSalePageInfo) {
                    trackCardClick(salePageInfo)
                    openSalePage(salePageInfo.salePageId.toInt())
                }

                // If the fragment has no context, the screen and category labels are passed as
                // null.
                private fun trackCardClick(salePageInfo: ProductCardSalePageInfo) {
                    AnalyticsManager.getInstance().trackProductClick(
                        context?.getString(R.string.fa_product),
                        salePageInfo.salePageId.toString(),
                        salePageInfo.title,
                        context?.getString(R.string.fa_tag_category),
                        null,
                        null
                    )
                }
            })
        }
        val productCardViewModelFactory = ProductCardViewModelFactory(
            requireContext(),
            productCardDataSource
        )
        productCardViewModel =
            ViewModelProvider(this, productCardViewModelFactory).get(ProductCardViewModel::class.java)
    }

    override fun loadMore() {
        tagCategoryViewModel.loadNextPage()
    }

    /**
     * The empty view is initialised before its first show or hide; a true state hides the list and
     * a false one shows it again.
     */
    fun observeEmptyViewState() {
        emptyView.initView()
        tagCategoryViewModel.emptyState().observe(viewLifecycleOwner, Observer {
            if (it) {
                emptyView.show()
                recyclerView.visibility = View.GONE
            } else {
                emptyView.hide()
                recyclerView.visibility = View.VISIBLE
            }
        })
    }

    fun configureItemDecoration(
        itemDecoration: TagCategoryItemDecoration,
        mode: SalePageListMode
    ) {
        itemDecoration.setMode(mode)
        itemDecoration.setSpace(R.dimen.xsmall_space)
    }

    /**
     * The label is set from the current sort order at once, and the orderBy observer keeps it in
     * step afterwards.
     */
    fun setupOrderByButton() {
        filterButton.visibility = View.GONE
        orderByButtonText.setText(getString(tagCategoryViewModel.currentOrderBy().displayNameRes()))

        orderByButton.setOnClickListener {
            // A new dialog is built on each tap; the selected type is taken from the view model
            // each time, so it reflects the latest choice.
            val orderDialog = OrderBottomSheetDialogFragment(2, false)
            orderDialog.setOnOrderItemClickListener {
                onOrderTypeSelected(it)
            }
            orderDialog.show(childFragmentManager, "TagOrder")
            orderDialog.setSelectedOrderType(tagCategoryViewModel.currentOrderBy().orderType)
        }
    }

    /**
     * The selection is tracked before the change is sent. The cast requires the dialog to deliver
     * an OrderByEnum, or a ClassCastException is thrown.
     */
    private fun onOrderTypeSelected(orderBy: IOrderByEnum) {
        AnalyticsManager.getInstance()
            .trackSortClick(orderBy.orderType, context?.getString(R.string.fa_tag_category))
        tagCategoryViewModel.changeOrderBy(orderBy as OrderByEnum)
    }

    fun setupRecyclerView() {
        val gridLayoutManager = GridLayoutManager(activity, 2)
        recyclerView.layoutManager = gridLayoutManager
        // The grid has two columns. Recommend A, recommend B header, footer and loading rows take
        // both, so they sit on a full row. Recommend B products take one, so two share a row.
        // Other items follow the adapter's view type: GRID gives one span (two cards per row),
        // while LIST or LARGE gives two (one card per row).
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (ViewType.fromId(adapter.getItemViewType(position))) {
                    ViewType.RECOMMEND_A,
                    ViewType.RECOMMEND_B_HEADER,
                    ViewType.RECOMMEND_B_FOOTER,
                    ViewType.RECOMMEND_B_LOADING -> 2

                    ViewType.RECOMMEND_B -> 1
                    else -> {
                        when (adapter.currentViewType()) {
                            ViewType.GRID -> 1
                            else -> 2
                        }
                    }
                }
            }
        }
        recyclerView.adapter = adapter
        // The wrapped load-more listener is what triggers loadMore as the list scrolls.
        recyclerView.addOnScrollListener(com.torlanix.base.views.appcompat.NewPauseOnScrollListener(loadMoreScrollListener))

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Activation is re-run only once scrolling stops, so playback moves to whichever
                // card is visible at rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleVideoActivation()
                }
            }
        })
    }

    override fun isRefreshing(): Boolean {
        return swipeRefreshLayout.isRefreshing
    }

    fun observeViewModel() {
        // During a pull-to-refresh, the end of loading only stops the swipe spinner and the
        // progress bar is left alone. Otherwise the progress bar follows the loading flag; for
        // example, refreshing with isLoading false just clears the spinner.
        tagCategoryViewModel.loadingState().observe(viewLifecycleOwner, Observer { isLoading ->
            if (swipeRefreshLayout.isRefreshing) {
                if (!isLoading) {
                    swipeRefreshLayout.isRefreshing = false
                }
            } else {
                progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        })

        // Each list mode maps one to one onto a SalePageListMode, and applyListMode does the
        // layout work.
        tagCategoryViewModel.listMode().observe(viewLifecycleOwner, { listMode ->
            when (listMode) {
                ListMode.LIST -> applyListMode(SalePageListMode.LIST)
                ListMode.LARGE -> applyListMode(SalePageListMode.LARGE)
                ListMode.GRID -> applyListMode(SalePageListMode.GRID)
            }
        })

        // Smart tag updates that arrive while a refresh is in progress are dropped.
        tagCategoryViewModel.smartTags().observe(viewLifecycleOwner, Observer {
            if (!isRefreshing()) {
                smartTagView.setTags(it, true)
            }
        })

        // A null URL is ignored. The title reads shareable, which is lateinit and is only assigned
        // in onShareRequested, so a URL must not be emitted before a share has been requested.
        tagCategoryViewModel.shareUrl().observe(viewLifecycleOwner, Observer { shareUrl ->
            shareUrl?.let {
                NyShare.Builder()
                    .setLink(it)
                    .setTitle(shareable.shareMessage())
                    .build()
                    .share(activity)
            }
        })

        // Card display options are forwarded to the adapter as they change.
        tagCategoryViewModel.productCardViewOption().observe(viewLifecycleOwner, Observer {
            adapter.setViewOption(it)
        })

        // A change in restricted products resets the product card view model so cards are rebuilt
        // with the new restriction state.
        RestrictedProduct.getRestrictedChanged().observe(viewLifecycleOwner, Observer {
            productCardViewModel.reset()
        })

        tagCategoryViewModel.clearItemsEvent()
            .observe(viewLifecycleOwner, Observer { adapter.clearAll() })

        // On a fresh item set the card state is reset, the recommend A header is placed before the
        // sale page list is set, and then playback is re-targeted.
        tagCategoryViewModel.initItems().observe(viewLifecycleOwner, Observer {
            productCardViewModel.reset()
            // Load the latest recommend section header first
            it.recommendA()?.let { latestRecommendA ->
                adapter.updateRecommendA(latestRecommendA)
            }
            // Load salepage list
            adapter.setSalePageList(it.salePageList())

            scheduleVideoActivation()
        })

        tagCategoryViewModel.recommendA().observe(viewLifecycleOwner, Observer {
            productCardViewModel.reset()
            adapter.updateRecommendA(it)
            // Tracking is skipped when the recommendation has no products; the same rule holds for
            // recommend B.
            if (it.recommendData().products.isNotEmpty()) {
                AnalyticsManager.getInstance().trackRecommendProducts(it.recommendData())
            }
            scheduleVideoActivation()
        })

        // Recommend B batches are added to the adapter rather than replacing earlier ones.
        tagCategoryViewModel.recommendB().observe(viewLifecycleOwner, Observer {
            productCardViewModel.reset()
            adapter.addRecommendB(it)
            if (it.recommendBData().products.isNotEmpty()) {
                AnalyticsManager.getInstance().trackRecommendProducts(it.recommendBData())
            }
            scheduleVideoActivation()
        })

        tagCategoryViewModel.orderBy().observe(viewLifecycleOwner, Observer {
            orderByButtonText.setText(getString(it.displayNameRes()))
        })
    }

    /**
     * Removing before adding keeps the single decoration from being attached twice. Offsets are
     * then recomputed for the new mode, and the adapter view type is switched so the span lookup
     * and item layouts match.
     */
    fun applyListMode(mode: SalePageListMode) {
        recyclerView.removeItemDecoration(itemDecoration)
        recyclerView.invalidateItemDecorations()
        recyclerView.addItemDecoration(itemDecoration)
        configureItemDecoration(itemDecoration, mode)
        val viewType = when (mode) {
            SalePageListMode.LIST -> ViewType.LIST
            SalePageListMode.LARGE -> ViewType.LARGE
            SalePageListMode.GRID -> ViewType.GRID
        }
        adapter.changeViewType(viewType)
        scheduleVideoActivation()
    }

    /**
     * The custom action bar hides the branding title and logo and shows its own text in the CMS
     * action bar color.
     */
    fun setupActionBar() {
        val customActionBarView = brandingHelper.createActionBarView(
            requireContext(),
            com.torlanix.R.layout.actionbar_text_toggle,
            com.torlanix.R.id.actionbar_toggle_btn
        )
        brandingHelper.setTitleVisibility(View.GONE)
        brandingHelper.setLogoVisibility(View.GONE)

        val shopTextView = customActionBarView.findViewById(
            com.torlanix.R.id.actionbar_shop_text
        ) as TextView
        shopTextView.setTextColor(CmsColor.getInstance().getActionBarTextColor())
        shopTextView.setText(com.torlanix.R.string.salepage_category)
        ContentDescriptionUtils.applyContentDescription(shopTextView)
        setCustomActionBarView(customActionBarView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the options menu callbacks, and so the share item, would not be set up.
        setHasOptionsMenu(true)
    }

    /**
     * activity!! throws if the fragment is detached, and the cast requires the share menu item to
     * use a ShareActionProvider.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        (MenuItemUtils.addMenuItem(activity!!, menu, MenuEnum.Share)
            .actionProvider as ShareActionProvider)
            .setOnShareListener {
                onShareRequested()
            }
    }

    /**
     * For keys ["a", "b"] the shareable gets "ab" as the joined tag and "a,b" as the URL tail. It
     * is stored here because the shareUrl observer reads it when the link comes back.
     */
    private fun onShareRequested() {
        val joinedTag = tagKeys.joinToString("")
        val shareUrlTail = tagKeys.joinToString(",")
        shareable = ShareableV2.TagCategoryListShareable(joinedTag, shareUrlTail)

        val dynamicLinkParameters = DynamicLinkParameters(
            shareable.createLink(),
            AnalyticsInfo(
                getString(R.string.fa_utm_app_sharing),
                getString(R.string.fa_utm_cpc),
                getString(R.string.fa_tag_category)
            ),
        )
        tagCategoryViewModel.createShareLink(dynamicLinkParameters)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned first because every view property and the setup steps that follow resolve
        // their views from this root.
        root = inflater.inflate(com.torlanix.R.layout.tag_category_fragment, container, false)

        // Cleared first so that recreating the view does not add the keys a second time.
        tagKeys.clear()
        // Missing arguments or a missing key leave tagKeys empty instead of failing.
        val tagCategoryKeys = arguments?.getStringArray(
            "com.torlanix.extra.tagCategoryKey"
        ) ?: emptyArray()
        tagKeys.addAll(tagCategoryKeys)

        // The order matters: the adapter must exist before the recycler view and observers use it,
        // and the swipe layout is set up before pull-to-refresh is enabled.
        observeEmptyViewState()
        setupAdapter()
        setupRecyclerView()
        setupOrderByButton()

        initSwipeRefreshLayout(swipeRefreshLayout)
        setupPullToRefresh()
        setupActionBar()

        observeViewModel()

        // The scroll detector watches the list to drive the toolbox, and its scroll-to-top action
        // calls back into onScrollToTop.
        floatingToolbox.apply {
            ScrollDetector(this).attachTo(recyclerView)
            setOnScrollToTopListener(this@TagCategoryFragment)
        }
        // A banner tap only informs the view model; the layout changes when the listMode observer
        // fires.
        radioBanner.setRadioBannerOnClickListener {
            onSalePageListModeSelected(it)
        }
        // The smart tag view gets the tag category tracking label and is shown the current keys as
        // its current look.
        smartTagView.setTrackingInfo(context?.getString(R.string.fa_tag_category), null)
        smartTagView.setCurrentLook(tagKeys)

        return root
    }

    private fun onSalePageListModeSelected(mode: SalePageListMode) {
        when (mode) {
            SalePageListMode.LIST -> tagCategoryViewModel.changeListMode(ListMode.LIST)
            SalePageListMode.LARGE -> tagCategoryViewModel.changeListMode(ListMode.LARGE)
            SalePageListMode.GRID -> tagCategoryViewModel.changeListMode(ListMode.GRID)
        }
    }

    override fun onDestroyView() {
        // Video cards are collected from the attached children before super.onDestroyView, while
        // the view tree still exists.
        val videoCards = recyclerView.children
            .filter { it is VideoProductCard }
            .toList()
        videoActivationManager.release(videoCards)
        super.onDestroyView()
    }

    /**
     * Playback stops whenever the fragment leaves the foreground; onResume starts it again through
     * scheduleVideoActivation.
     */
    override fun onPause() {
        super.onPause()
        videoActivationManager.pause()
    }

    /**
     * The load-more state is reset and the spinner set before refresh starts, so the loading
     * observer sees a refresh in progress and only clears the spinner when loading ends.
     */
    override fun onRefresh() {
        loadMoreScrollListener.reset()
        swipeRefreshLayout.isRefreshing = true
        adapter.resetForRefresh()
        tagCategoryViewModel.refresh()
    }

    /**
     * The screen is tracked on each resume with the tag keys joined without a separator, and the
     * floating toolbox state is reset.
     */
    override fun onResume() {
        super.onResume()
        floatingToolboxViewModel.reset()
        AnalyticsManager.getInstance().trackScreen(
            context?.getString(R.string.fa_tag_category),
            tagKeys.joinToString(""),
            null
        )
        scheduleVideoActivation()
    }

    override fun onStart() {
        super.onStart()
        // The banner is checked in the list's current mode, so a recreated view keeps the chosen one.
        radioBanner.setCheckedMode(tagCategoryViewModel.listMode().value ?: ListMode.GRID)
    }

    private fun openSalePage(salePageId: Int) {
        // Opens the product page for the given sale page id from the hosting activity.
        NyRouteDestinations.productPage(salePageId).navigate(activity)
    }

    /**
     * The first page is requested here, after onCreateView has registered every observer, so the
     * initial results are not missed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tagCategoryViewModel.fetchFirstPage()
        floatingToolbox.bind(
            floatingToolboxViewModel,
            viewLifecycleOwner
        )
    }

    /**
     * Called by the floating toolbox; scrolls smoothly back to the first item.
     */
    override fun onScrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun hideFloatingToolbox() {
        floatingToolbox.visibility = View.GONE
    }

    /**
     * Posting defers the lookup until after pending layout, so the play position reflects the
     * list's new content or mode rather than the old one.
     */
    private fun scheduleVideoActivation() {
        recyclerView.post {
            val visiblePosition = getVideoPlayPosition(recyclerView)
            videoActivationManager.activate(visiblePosition)
        }
    }

    companion object
}
