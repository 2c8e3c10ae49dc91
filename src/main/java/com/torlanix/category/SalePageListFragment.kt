/*
 * Shows a shop category's products in a two-column grid, with sorting, filtering, sub-categories,
 * promotions, smart tags and recommendation blocks. In onCreate the fragment reads its route
 * arguments and builds a Dagger component that injects a presenter. From then on it acts as that
 * presenter's view: calls such as showCategoryInfo, showFirstPage, addProducts and the
 * showRecommendProducts methods fill one shared categoryAdapter. Loading starts in onResume, and
 * the scroll listener asks for later pages through loadMore. Sort, filter, refresh and
 * sub-category actions go back to the presenter or open a new list, and a saved pending flag makes
 * the first page report the category screen view once.
 */
package com.torlanix.category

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
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.helper.PromoteHelper
import com.torlanix.base.menu.menuhelper.SalePageListMenuHelper
import com.torlanix.base.menu.shareview.ShareClickedListener
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.RoutingNavigator
import com.torlanix.base.router.args.SalePageListFragmentArgs
import com.torlanix.base.router.args.productPage
import com.torlanix.base.router.args.salePageListBundle
import com.torlanix.base.router.args.salePageListRoute
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.base.utils.CategoryType
import com.torlanix.base.utils.MsgUtils
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.base.views.custom.CommonEmptyView
import com.torlanix.base.views.custom.NestedCoordinatorLayout
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.base.views.custom.ScrimView
import com.torlanix.base.views.custom.TouchDetectRelativeLayout
import com.torlanix.branding.BrandingHelper
import com.torlanix.branding.BrandingSalePage
import com.torlanix.category.bottomsheet.CategoryBottomSheetDialogFragment
import com.torlanix.category.decoration.SpacesItemDecoration
import com.torlanix.category.di.DaggerSalePageListComponent
import com.torlanix.category.di.SalePageListModule
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.navbar.CategoryNavBarView
import com.torlanix.category.newcategory.OnRecommendProductClickListener
import com.torlanix.category.newcategory.OnSalePageCategoryProductCardClick
import com.torlanix.category.newcategory.RadioBannerV2
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageBottomSheetDialogFragment
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SalePageListFilterParent
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.category.salepagelist.SalePageListContract
import com.torlanix.category.salepagelist.SalePageListPresenter
import com.torlanix.category.salepagelist.SalePageListRecommendARepo
import com.torlanix.category.salepagelist.SalePageListRecommendBRepo
import com.torlanix.category.salepagelist.SalePageListRecommendCRepo
import com.torlanix.category.sub.AbsSubCategoryCollapseView
import com.torlanix.category.sub.SubCategoryCollapseView
import com.torlanix.category.sub.SubCategoryCollapseViewTwoLine
import com.torlanix.category.sub.SubCategoryViewController
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.category.ui.SmartTagView
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.model.category.OrderByEnum
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.floatingtoolbox.FloatingToolboxViewModel
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.floatingtoolbox.view.ScrollableFragment
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.data.ProductCardViewOption
import com.torlanix.productcard.openProductReels
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.video.ProductCardVideoActivationManager
import com.torlanix.productcard.video.VideoProductCard
import com.torlanix.productcard.video.getVideoPlayPosition
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.search.result.orderv2.OrderBottomSheetDialogFragment
import com.torlanix.share.NyShare
import com.torlanix.ui.SalePagePromoteBanner
import com.torlanix.utils.ContentDescriptionUtils
import com.torlanix.views.TorlanixEmptyView
import javax.inject.Inject

/**
 * Serves as the presenter's view, the target for loading more, the filter sheet's parent and the
 * floating toolbox's scroll-to-top target. Its view getters call findViewById on rootView each
 * time they are read, so they can only be used after onCreateView has set rootView.
 */
class SalePageListFragment : PullToRefreshFragmentV3(), NewLoadMoreScrollListener.Loadable,
    SalePageListContract.View, FloatingToolboxOwner, SalePageListFilterParent, OnScrollToTopListener,
    ScrollableFragment {

    /**
     * Assigned in onCreateView. Because it is lateinit, any view getter read before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    /**
     * Set by the component built in injectDependencies, so it is present from onCreate onward.
     */
    @Inject
    lateinit var presenter: SalePageListPresenter

    /**
     * shopId, categoryId and orderBy come from the route arguments in readArguments and are handed
     * to the Dagger module, so they must be set before injectDependencies runs.
     */
    var shopId: Int = 0
    var categoryId: Int = 0
    var categoryName: String? = null
    /**
     * When true, the smart tags and the nav bar are hidden and the share menu is skipped; its
     * negation is passed to initialLoad.
     */
    var isEmbedded: Boolean = false
    /**
     * Stored by showOrderBy and passed to each order sheet when it is created.
     */
    var isCuratorable: Boolean = false
    var orderBy: OrderByEnum? = null
    /**
     * Null means the arguments did not fix a mode. In that case showCategoryInfo may apply the
     * server default, and the span lookup treats null as GRID.
     */
    var listMode: ListMode? = null
    /**
     * Kept so that the decoration rebuilt on a mode switch keeps the header flag.
     */
    var hasHeaderData: Boolean = false
    /**
     * Read by updateActionBar to decide whether the branding banner and bottom view are shown.
     */
    var brandingVisible: Boolean = false
    /**
     * Makes showPromotions set the branding visibility only once per view; onDestroyView clears
     * it.
     */
    var brandingInitialized: Boolean = false
    var collapseRatio: Float = 0f

    // True while the category screen view still has to be reported once the first page is shown.
    var gaPending: Boolean = false
    /**
     * Stays null if there was no context in injectDependencies, so every use is null-safe. It is
     * reset before card content in the adapter changes.
     */
    var productCardViewModel: ProductCardViewModel? = null
    lateinit var brandingHelper: BrandingHelper
    lateinit var brandingSalePage: BrandingSalePage
    /**
     * Replaced by a new instance on each list mode switch, because the mode is applied when the
     * decoration is configured.
     */
    lateinit var spacesDecoration: SpacesItemDecoration

    val tabbarLayout: LinearLayout
        get() = rootView.findViewById<LinearLayout>(com.torlanix.R.id.salepage_list_tabbar)
    private val recyclerView: RecyclerView
        get() = rootView.findViewById<RecyclerView>(com.torlanix.R.id.recyclerview)
    private val progressBar: ProgressBar
        get() = rootView.findViewById<ProgressBar>(com.torlanix.R.id.progressbar)
    val radioBanner: RadioBannerV2
        get() = rootView.findViewById<RadioBannerV2>(com.torlanix.R.id.salepage_list_radiogroup)
    private val emptyView: TorlanixEmptyView
        get() = rootView.findViewById<TorlanixEmptyView>(com.torlanix.R.id.salepagelist_empty_img)
    val orderByButton: LinearLayout
        get() = rootView.findViewById<LinearLayout>(com.torlanix.R.id.salepage_list_orderby_button)
    val orderByButtonText: TextView
        get() = rootView.findViewById<TextView>(com.torlanix.R.id.salepage_list_orderby_button_text)
    /**
     * Both click kinds first report a card click with this category's id and name. A product click
     * then opens the product page with the id converted to Int, while reels receives the id
     * unconverted.
     */
    val categoryClickListener: OnSalePageCategoryProductCardClick = object : OnSalePageCategoryProductCardClick {
        override fun onProductClick(info: ProductCardSalePageInfo, index: Int) {
            sendClickEvent(info)
            openProductPage(info.salePageId.toInt())
        }

        override fun onProductReelsClick(info: ProductCardSalePageInfo, index: Int) {
            sendClickEvent(info)
            openProductReels(requireContext(), info.salePageId)
        }

        fun sendClickEvent(info: ProductCardSalePageInfo) {
            getAnalytics().trackProductCardClick(
                requireContext().getString(R.string.fa_category_product_card),
                info.salePageId.toString(),
                info.title,
                requireContext().getString(R.string.fa_sale_page_category),
                categoryId.toString(),
                categoryName,
                null,
                null,
                null,
                null
            )
        }
    }
    /**
     * Lazy because it needs a context, so it is created on first use after the fragment is
     * attached.
     */
    val videoActivationManager: ProductCardVideoActivationManager by lazy {
        ProductCardVideoActivationManager.getInstance(requireContext())
    }
    /**
     * Belongs to the fragment, not the view, so it outlives a destroyed view. onDestroyView clears
     * it, so a recreated view starts empty.
     */
    val categoryAdapter: SalePageCategoryAdapterV3 by lazy {
        SalePageCategoryAdapterV3(this, this, categoryClickListener, true, videoActivationManager)
    }
    /**
     * Starts as an empty argument and is replaced by the route's argument when one is present. It
     * is handed to the presenter just before the initial load.
     */
    var filterArgument: SalePageProductFilterArgument = SalePageProductFilterArgument()
    val promoteBanner: SalePagePromoteBanner
        get() = rootView.findViewById<SalePagePromoteBanner>(com.torlanix.R.id.shop_brand_view)
    private val floatingToolbox: FloatingToolbox
        get() = rootView.findViewById<FloatingToolbox>(com.torlanix.R.id.floating_toolbox)
    val filterButton: LinearLayout
        get() = rootView.findViewById<LinearLayout>(com.torlanix.R.id.salepage_list_filter_button)
    val filterButtonText: TextView
        get() = rootView.findViewById<TextView>(com.torlanix.R.id.salepage_list_filter_button_text)
    /**
     * LiveData bound to the sub-category controller. onSubCategorySelected looks up names in its
     * current value.
     */
    val subCategoryWrappers: MutableLiveData<List<SubCategoryWrapper>> = MutableLiveData<List<SubCategoryWrapper>>()
    /**
     * Calls loadMore on this fragment. clearList resets it so paging starts again under a new
     * first page.
     */
    val loadMoreScrollListener: NewLoadMoreScrollListener = NewLoadMoreScrollListener(this, null)
    /**
     * The order sheet passes back the chosen item, which is cast to OrderByEnum here.
     */
    val orderByClickListener: OrderListItemClickListener = OrderListItemClickListener { orderBy ->
        applyOrderBy(orderBy as OrderByEnum)
    }
    val smartTagView: SmartTagView
        get() = rootView.findViewById<SmartTagView>(com.torlanix.R.id.salepage_smart_tag_view)
    val categoryNavBar: CategoryNavBarView
        get() = rootView.findViewById<CategoryNavBarView>(com.torlanix.R.id.salepage_nav_bar_view)
    /**
     * Scoped to this fragment. It is reset on every resume and every refresh.
     */
    private val floatingToolboxViewModel: FloatingToolboxViewModel by viewModels()

    private fun getAnalytics(): AnalyticsManager {
        return AnalyticsManager.getInstance()
    }

    /**
     * The presenter also acts as the callback wrapper the filter sheet uses to load more tags.
     */
    override fun getLoadMoreTagsCallbackWrapper(): LoadMoreProductTagsCallbackWrapper {
        return presenter
    }

    override fun loadMore() {
        presenter.loadMore()
    }

    /**
     * Resets card state, replaces block A, then re-evaluates video playback after layout. Tracking
     * happens only when the block has products.
     */
    override fun showRecommendProductsA(wrapper: SalePageListRecommendProductAWrapper) {
        productCardViewModel?.reset()
        categoryAdapter.setRecommendProductsA(wrapper)
        postVideoActivation()
        if (wrapper.data.products.isNotEmpty()) {
            getAnalytics().trackRecommendProducts(wrapper.data)
        }
    }

    fun openProductPage(salePageId: Int) {
        NyRouteDestinations.productPage(salePageId).navigate(activity)
    }

    /**
     * The discount and gift flags update on every call, but banner and bottom-view visibility is
     * decided only on the first call for the current view. Example: if the first call has an empty
     * list and branding is enabled, both are hidden, and a later call with promotions leaves them
     * hidden until the view is recreated. The promote banner receives every list.
     */
    override fun showPromotions(promotions: List<ShopCategoryPromotion>) {
        brandingHelper.setHasDiscountPromotion(hasDiscountPromotion(promotions))
        brandingHelper.setHasGiftPromotion(hasGiftPromotion(promotions))
        if (!brandingInitialized) {
            brandingInitialized = true
            if (promotions.isNotEmpty()) {
                if (brandingHelper.isBrandingEnabled()) {
                    brandingHelper.setBranding(brandingSalePage)
                    brandingHelper.setBannerVisibility(View.VISIBLE)
                    brandingHelper.setBottomViewVisibility(View.VISIBLE)
                    brandingVisible = true
                }
            } else {
                if (brandingHelper.isBrandingEnabled()) {
                    brandingHelper.setBannerVisibility(View.GONE)
                    brandingHelper.setBottomViewVisibility(View.GONE)
                    brandingVisible = false
                }
            }
        }
        promoteBanner.setPromotions(promotions, categoryId)
    }

    /**
     * Returns true at the first promotion that is a price or quantity discount; an empty list
     * gives false.
     */
    fun hasDiscountPromotion(promotions: List<ShopCategoryPromotion>): Boolean {
        for (promotion in promotions) {
            val discountType = promotion.discountType
            val promotionType = promotion.promotionType
            if (PromoteHelper.isPriceDiscount(promotionType, discountType) ||
                PromoteHelper.isQuantityDiscount(promotionType, discountType)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true at the first free-gift promotion; an empty list gives false.
     */
    fun hasGiftPromotion(promotions: List<ShopCategoryPromotion>): Boolean {
        for (promotion in promotions) {
            val discountType = promotion.discountType
            if (PromoteHelper.isFreeGift(promotion.promotionType, discountType)) {
                return true
            }
        }
        return false
    }

    /**
     * Sets the mode-specific layout, xsmall spacing and spacing at the outer edges. It is used by
     * the mode switch for each new decoration.
     */
    fun configureDecoration(decoration: SpacesItemDecoration, mode: SalePageListMode) {
        decoration.setMode(mode)
        decoration.setSpace(R.dimen.xsmall_space)
        decoration.setIncludeEdge(true)
    }

    /**
     * Example: displayRowNumber 2 selects the two-line collapse view, and any other value, such as
     * 1 or 0, selects the single-line one. The controller observes subCategoryWrappers with this
     * fragment as lifecycle owner. The placeholder follows the controller's visibility callback,
     * and taps go through onSubCategorySelected.
     */
    override fun showSubCategories(subCategoryWrappers: List<SubCategoryWrapper>, displayRowNumber: Int) {
        this.subCategoryWrappers.value = subCategoryWrappers
        val scrimView = rootView.findViewById<ScrimView>(com.torlanix.R.id.scrim_view)
        val container = rootView.findViewById<LinearLayout>(com.torlanix.R.id.container_sub_category)
        val placeholder = rootView.findViewById<View>(com.torlanix.R.id.placeholder_sub_category)
        val collapseView: AbsSubCategoryCollapseView = if (displayRowNumber == 2) {
            SubCategoryCollapseViewTwoLine(container.context)
        } else {
            SubCategoryCollapseView(container.context)
        }
        val controller = SubCategoryViewController(container, scrimView, collapseView, collapseRatio, false)
        rootView.findViewById<NestedCoordinatorLayout>(com.torlanix.R.id.shop_brand_bottom).setPassTouchEvent(true)
        controller.bind(this.subCategoryWrappers, this)
        controller.setOnPlaceholderVisibilityChangeListener { isVisible ->
            if (isVisible) {
                placeholder.visibility = View.VISIBLE
            } else {
                placeholder.visibility = View.GONE
            }
        }
        controller.setOnSubCategoryClickListener { subCategoryId -> onSubCategorySelected(subCategoryId) }
    }

    /**
     * On each mode change the decoration is rebuilt: the old one is removed, and a new one is
     * configured with the mode and the current header flag, then added. The adapter's view type
     * and listMode are updated together, so the span lookup, which reads listMode, matches the
     * cards.
     */
    fun initRadioBanner() {
        radioBanner.setRadioBannerOnClickListener { mode ->
            recyclerView.removeItemDecoration(spacesDecoration)
            recyclerView.invalidateItemDecorations()
            spacesDecoration = SpacesItemDecoration()
            configureDecoration(spacesDecoration, mode)
            spacesDecoration.setHasHeader(hasHeaderData)
            recyclerView.addItemDecoration(spacesDecoration)
            val viewType: SalePageCategoryAdapterV3.ViewType
            // Example: GRID gives ViewType.GRID, and products then take 1 of the 2 spans. Any mode
            // other than LARGE or GRID falls through to LIST.
            when (mode) {
                SalePageListMode.LARGE -> {
                    viewType = SalePageCategoryAdapterV3.ViewType.LARGE
                    listMode = ListMode.LARGE
                }

                SalePageListMode.GRID -> {
                    viewType = SalePageCategoryAdapterV3.ViewType.GRID
                    listMode = ListMode.GRID
                }

                else -> {
                    viewType = SalePageCategoryAdapterV3.ViewType.LIST
                    listMode = ListMode.LIST
                }
            }
            categoryAdapter.setViewType(viewType)
            postVideoActivation()
        }
    }

    /**
     * Acts only on a non-empty list; an empty list leaves the bar as it is. A tap opens the
     * category tree sheet. Picking a category there opens a new list through a content redirect
     * for that category with the configured shop id, and this fragment's state stays untouched.
     */
    override fun showCategoryNavBar(categories: List<CategoryDisplay>, currentCategoryId: Int) {
        if (categories.isNotEmpty()) {
            categoryNavBar.setCategories(categories, currentCategoryId)
            categoryNavBar.visibility = View.VISIBLE
            categoryNavBar.setOnShowCategoryTreeListener { selectedId ->
                val dialog = CategoryBottomSheetDialogFragment()
                dialog.setOnCategorySelectedListener { category: CategoryTreeItem ->
                    RoutingNavigator(
                        NyRouteDestinations.toContentRedirect(
                            salePageListRoute(),
                            SalePageListFragmentArgs(
                                false,
                                category.getCategoryId(),
                                CategoryType.Shop,
                                null,
                                null,
                                NyConfigV2.shopId,
                                false
                            ).toBundle()
                        )
                    ).navigate(context)
                }
                // The sheet receives the selected id and the presenter's current category tree as
                // arguments under these keys.
                val bundle = Bundle()
                bundle.putInt("key.category.tree.selected.id", selectedId)
                bundle.putParcelable("key.category.tree", presenter.getCategoryTree())
                dialog.arguments = bundle
                dialog.show(requireActivity().supportFragmentManager, "SalePageListCategory")
            }
        }
    }

    override fun getScrollableView(): View? {
        return recyclerView
    }

    /**
     * The same data source goes to both the view model factory and the Dagger module, so the
     * presenter and the view model work on one source. The data source is given a screen name and
     * view option only when a context exists. This must run after readArguments, since the module
     * takes shopId, categoryId and orderBy. Each of the three recommendation repos is keyed by the
     * category id as a string.
     */
    fun injectDependencies() {
        val context = context
        val dataSource = SalePageListMultiProductCardDataSource()
        if (context != null) {
            val factory = ProductCardViewModelFactory(context, dataSource)
            productCardViewModel = ViewModelProvider(this, factory).get(ProductCardViewModel::class.java)
            dataSource.setScreenName(context.getString(R.string.fa_sale_page_category))
            dataSource.setViewOption(ProductCardConfig(requireContext()).getViewOption())
        }
        DaggerSalePageListComponent.builder()
            .salePageListModule(
                SalePageListModule(
                    this,
                    shopId,
                    categoryId,
                    orderBy,
                    dataSource,
                    ProductCardConfig(requireContext()),
                    SalePageListRecommendARepo(requireContext(), categoryId.toString()),
                    SalePageListRecommendBRepo(requireContext(), categoryId.toString()),
                    SalePageListRecommendCRepo(requireContext(), categoryId.toString())
                )
            )
            .build()
            .inject(this)
    }

    /**
     * Keeps the curator flag for the next order sheet. A null orderBy leaves the button text
     * unchanged.
     */
    override fun showOrderBy(orderBy: OrderByEnum?, isCuratorable: Boolean) {
        this.isCuratorable = isCuratorable
        if (orderBy != null) {
            showOrderByText(orderBy)
        }
    }

    /**
     * Visibility follows isEnable alone. Example: a count of 5 gives the filter label with 5 in
     * brackets in the accent color. A count of 100 or more shows 99+ instead. A count of 0 or
     * below shows the plain label in the black_20 color.
     */
    override fun showFilterButton(isEnable: Boolean, selectedOptionCount: Int) {
        filterButton.visibility = if (isEnable) View.VISIBLE else View.GONE
        if (selectedOptionCount in 1..99) {
            val text = requireContext().getString(com.torlanix.R.string.search_filter) +
                requireContext().getString(R.string.brackets, selectedOptionCount.toString())
            filterButtonText.text = text
            filterButtonText.setTextColor(CmsColor.getInstance().getAccentColor())
            return
        }
        if (selectedOptionCount >= 100) {
            val text = requireContext().getString(com.torlanix.R.string.search_filter) +
                requireContext().getString(R.string.brackets, "99+")
            filterButtonText.text = text
            filterButtonText.setTextColor(CmsColor.getInstance().getAccentColor())
            return
        }
        filterButtonText.text = requireContext().getString(com.torlanix.R.string.search_filter)
        filterButtonText.setTextColor(requireContext().getColor(R.color.cms_color_black_20))
    }

    /**
     * The order type is mapped to an OrderByEnum through getByOrderType. The filter argument is
     * replaced only when the route carries one, so otherwise the default empty argument stays.
     */
    fun readArguments() {
        val args = SalePageListFragmentArgs.fromBundle(requireArguments())
        categoryId = args.categoryId
        shopId = args.shopId
        listMode = args.listMode
        orderBy = OrderByEnum.getByOrderType(args.orderType) as OrderByEnum?
        isEmbedded = args.isEmbedded
        val argument = args.filterArgument
        if (argument != null) {
            filterArgument = argument
        }
    }

    override fun onScrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Block B may arrive as an appended page. Card state is reset only when it is not an append,
     * so existing cards keep their state when more B items come in.
     */
    override fun showRecommendProductsB(wrapper: SalePageListRecommendProductBWrapper) {
        if (!wrapper.isAppend) {
            productCardViewModel?.reset()
        }
        categoryAdapter.setRecommendProductsB(wrapper)
        postVideoActivation()
        if (wrapper.data.products.isNotEmpty()) {
            getAnalytics().trackRecommendProducts(wrapper.data)
        }
    }

    override fun showShare(share: NyShare) {
        share.share(activity)
    }

    /**
     * Empties the adapter and resets load-more, so a later scroll near the end can trigger loading
     * again for the new content.
     */
    fun clearList() {
        categoryAdapter.clear()
        loadMoreScrollListener.reset()
    }

    /**
     * Reports a category tap with the category module label as source and the sale page category
     * label as the screen.
     */
    fun trackCategoryClick(categoryId: Int, categoryName: String) {
        getAnalytics().trackCategoryClick(
            requireContext().getString(R.string.fa_category_module),
            categoryId.toString(),
            categoryName,
            requireContext().getString(R.string.fa_sale_page_category),
            null,
            null
        )
    }

    /**
     * Sends only when no report is pending and the name is known; a pending report is left to
     * sendPendingScreenView. It runs on resume and when the name first arrives. Example: a
     * fragment with a parent fragment never sets gaPending, so it reports on every resume once the
     * name is known.
     */
    fun sendScreenViewIfNeeded() {
        if (!gaPending && categoryName != null) {
            getAnalytics().trackCategoryScreenView(
                getString(R.string.fa_sale_page_category),
                categoryName,
                categoryId.toString()
            )
        }
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Clears old items and paging, sets up recommendation blocks A and C, then adds the header and
     * products. Block C is set after the products only when there are products. If there are no
     * products and the adapter holds no items at all, the list is hidden and the empty view is
     * shown. The pending screen view is sent last.
     */
    override fun showFirstPage(
        header: LayoutTemplateData?,
        productCards: List<ProductCardEntity>,
        recommendProductsA: SalePageListRecommendProductAWrapper?,
        recommendProductsC: SalePageListRecommendProductCWrapper?
    ) {
        clearList()
        categoryAdapter.initRecommendProducts(recommendProductsA, recommendProductsC)
        showHeader(header)
        if (productCards.isNotEmpty()) {
            addProducts(productCards)
            if (recommendProductsC != null) {
                categoryAdapter.setRecommendProductsC(recommendProductsC)
            }
        } else if (categoryAdapter.itemCount == 0) {
            recyclerView.visibility = View.GONE
            showEmptyView()
        }
        sendPendingScreenView()
    }

    /**
     * Clears the flag before reporting, so the report goes out at most once per pending period.
     * categoryName may still be null here if the first page arrives before the category info.
     */
    fun sendPendingScreenView() {
        if (gaPending) {
            gaPending = false
            getAnalytics().trackCategoryScreenView(
                getString(R.string.fa_sale_page_category),
                categoryName,
                categoryId.toString()
            )
        }
    }

    /**
     * Also ends the swipe-refresh indicator.
     */
    override fun hideLoading() {
        progressBar.visibility = View.GONE
        finishRefreshing()
    }

    /**
     * Resets card state, replaces block C, re-evaluates video playback and tracks only a non-empty
     * block.
     */
    override fun showRecommendProductsC(wrapper: SalePageListRecommendProductCWrapper) {
        productCardViewModel?.reset()
        categoryAdapter.setRecommendProductsC(wrapper)
        postVideoActivation()
        if (wrapper.data.products.isNotEmpty()) {
            getAnalytics().trackRecommendProducts(wrapper.data)
        }
    }

    fun showOrderByText(orderBy: OrderByEnum?) {
        if (orderBy == null) {
            return
        }
        orderByButtonText.setText(orderBy.displayNameRes())
    }

    /**
     * Reports the chosen order type, stops any refresh in progress, then lets the presenter reload
     * in the new order.
     */
    fun applyOrderBy(orderBy: OrderByEnum) {
        getAnalytics().trackOrderBy(orderBy.orderType, getString(R.string.fa_sale_page_category))
        if (isRefreshing()) {
            stopRefreshing()
        }
        presenter.changeOrderBy(orderBy)
    }

    /**
     * A top-level fragment flattens the toolbar, and onActivityCreated raises the tab bar to
     * LevelOne instead. A nested one leaves the host's elevation unchanged.
     */
    override fun getToolbarElevation(): Elevation {
        if (parentFragment == null) {
            return Elevation.LevelZero
        }
        return Elevation.DontChange
    }

    /**
     * Posting defers the work until after pending layout, so the play position is computed from
     * the children as laid out. It is called after every content change, mode switch, idle scroll
     * and resume.
     */
    fun postVideoActivation() {
        recyclerView.post {
            val position = getVideoPlayPosition(recyclerView)
            videoActivationManager.activate(position)
        }
    }

    override fun showError(errorCode: String) {
        MsgUtils.showErrorMsg(context, errorCode)
    }

    /**
     * Example: statusDef Hide hides the list and shows the empty view, while any other value shows
     * the list and hides the empty view. The action bar title is set only for a top-level
     * fragment. The server's listModeDef is applied only when the arguments gave no mode and the
     * string is non-empty.
     */
    override fun showCategoryInfo(categoryName: String, statusDef: String, listModeDef: String) {
        val nameArrives = this.categoryName == null
        this.categoryName = categoryName
        // Reported when the name first arrives; a sort, filter or refresh reports nothing until
        // the next resume.
        if (nameArrives) sendScreenViewIfNeeded()
        if (statusDef == "Hide") {
            recyclerView.visibility = View.GONE
            showEmptyView()
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.hide()
        }
        categoryNavBar.setCategoryName(categoryName)
        if (parentFragment == null) {
            updateActionBar(categoryName)
        }
        if (listMode == null && listModeDef.length > 0) {
            radioBanner.setCheckedMode(ListMode.getListMode(listModeDef))
        }
    }

    /**
     * Reapplies branding visibility on every call. A null name falls back to the generic category
     * string, which is how onActivityCreated sets an initial title before the name arrives.
     */
    fun updateActionBar(categoryName: String? = null) {
        var title = categoryName
        val view = brandingHelper.createActionBarView(
            requireContext(),
            com.torlanix.R.layout.actionbar_text_toggle,
            com.torlanix.R.id.actionbar_toggle_btn
        )
        if (brandingVisible) {
            brandingHelper.setBannerVisibility(View.VISIBLE)
            brandingHelper.setBottomViewVisibility(View.VISIBLE)
        } else {
            brandingHelper.setBannerVisibility(View.GONE)
            brandingHelper.setBottomViewVisibility(View.GONE)
        }
        val titleView = view.findViewById<TextView>(com.torlanix.R.id.actionbar_shop_text)
        titleView.setTextColor(CmsColor.getInstance().getActionBarTextColor())
        if (title == null) {
            title = requireContext().getString(com.torlanix.R.string.salepage_category)
        }
        titleView.text = title
        ContentDescriptionUtils.markAsHeading(titleView)
        setCustomActionBarView(view)
    }

    /**
     * A non-null header sets the header flag on the current decoration and records it for later
     * rebuilds. Header taps go through the navigator classifier, and nothing opens when no
     * classifier or navigator is returned. A null header only clears hasHeaderData.
     */
    fun showHeader(data: LayoutTemplateData?) {
        if (data != null) {
            spacesDecoration.setHasHeader(true)
            hasHeaderData = true
            categoryAdapter.setHeader(data, categoryId)
            categoryAdapter.setOnHeaderClickListener { layoutTemplateData ->
                val navigator = NaviClassifierProvider.getClassifier()
                    ?.getNavigator(layoutTemplateData, NyConfigV2.shopId)
                navigator?.navigate(activity)
            }
            return
        }
        hasHeaderData = false
    }

    /**
     * Finds the name in the current wrappers, tracks the click only when that name is non-null,
     * then opens a new list for the sub-category.
     */
    fun onSubCategorySelected(subCategoryId: Int) {
        val subCategoryName = subCategoryWrappers.value!!.stream()
            ?.filter { item -> item.id == subCategoryId }
            ?.findFirst()
            ?.get()
            ?.name
        if (subCategoryName != null) {
            trackCategoryClick(subCategoryId, subCategoryName)
        }
        NyRouteDestinations.toContentRedirect(salePageListRoute(), salePageListBundle(subCategoryId))
            .navigate(context)
    }

    /**
     * Uses the no-item image.
     */
    private fun showEmptyView() {
        emptyView.setEmptyImage(com.torlanix.R.drawable.no_item)
        emptyView.show()
    }

    /**
     * Only a top-level fragment sets its action bar with the default title, marks the screen view
     * as pending and elevates the tab bar. onViewStateRestored runs after this and may overwrite
     * gaPending with the saved value.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (parentFragment == null) {
            if (shopId != 0) {
                setHasOptionsMenu(true)
            }
            updateActionBar()
            gaPending = true
        }
        if (parentFragment == null) {
            Elevation.elevate(tabbarLayout, Elevation.LevelOne)
        }
    }

    /**
     * Order matters here. Arguments are read before injection because the module uses them, and
     * branding and the decoration are created before onCreateView and showHeader use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        brandingSalePage = BrandingSalePage()
        brandingHelper = BrandingHelper()
        spacesDecoration = SpacesItemDecoration()
        injectDependencies()
        setHasOptionsMenu(true)
    }

    /**
     * The share menu is added only when not embedded. A share tap asks the presenter, which
     * answers through showShare.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (!isEmbedded) {
            SalePageListMenuHelper(requireActivity(), menu, ShareClickedListener { presenter.share() })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(com.torlanix.R.layout.salepage_list_main, container, false)
        // The empty view is placed 70 from the top and initialised once per view.
        val commonEmptyView: CommonEmptyView = emptyView
        commonEmptyView.setMarginTopWithGravityTop(70)
        commonEmptyView.initView()
        initRadioBanner()
        // Two spans per row, decided by getSpanSize below. Example: in GRID mode a product takes 1
        // span, so two fit per row. In LARGE or LIST mode a product takes both spans. RECOMMEND_B
        // items always take 1, and a null listMode counts as GRID.
        val layoutManager = GridLayoutManager(activity, 2)
        recyclerView.layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Headers and recommend blocks take the full row; products depend on the list mode.
            override fun getSpanSize(position: Int): Int {
                val itemViewType = categoryAdapter.getItemViewType(position)
                if (itemViewType == SalePageCategoryAdapterV3.ViewType.HEADER.id ||
                    itemViewType == SalePageCategoryAdapterV3.ViewType.RECOMMEND_A.id ||
                    itemViewType == SalePageCategoryAdapterV3.ViewType.RECOMMEND_B_HEADER.id ||
                    itemViewType == SalePageCategoryAdapterV3.ViewType.RECOMMEND_B_FOOTER.id ||
                    itemViewType == SalePageCategoryAdapterV3.ViewType.RECOMMEND_B_LOADING.id ||
                    itemViewType == SalePageCategoryAdapterV3.ViewType.RECOMMEND_C.id ||
                    itemViewType == SalePageCategoryAdapterV3.ViewType.NORMAL_PRODUCT_TITLE.id
                ) {
                    return 2
                }
                if (itemViewType == SalePageCategoryAdapterV3.ViewType.RECOMMEND_B.id) {
                    return 1
                }
                return when (listMode ?: ListMode.GRID) {
                    ListMode.LARGE -> 2
                    ListMode.GRID -> 1
                    else -> 2
                }
            }
        }
        categoryAdapter.setOnRecommendProductClickListener(object : OnRecommendProductClickListener {
            override fun onProductClick(productCardViewInfo: ProductCardSalePageInfo) {
                openProductPage(productCardViewInfo.salePageId.toInt())
            }
        })
        categoryAdapter.setShowRecommend(true)
        recyclerView.adapter = categoryAdapter
        // Paging runs through the load-more listener wrapped in a pause-on-scroll listener.
        recyclerView.addOnScrollListener(NewPauseOnScrollListener(loadMoreScrollListener))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops, the video card that should play is chosen again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    postVideoActivation()
                }
            }
        })
        initSwipeRefreshLayout(rootView.findViewById<SwipeRefreshLayout>(com.torlanix.R.id.ptr_layout))
        setupPullToRefresh()
        val helper = brandingHelper
        helper.setBottomView(rootView.findViewById(com.torlanix.R.id.shop_brand_bottom))
        helper.setBannerView(promoteBanner)
        helper.setTouchDetectContainer(
            rootView.findViewById<TouchDetectRelativeLayout>(com.torlanix.R.id.touch_detect_container)
        )
        // Hidden until the presenter calls showFilterButton.
        filterButton.visibility = View.GONE
        filterButton.setOnClickListener {
            val dialog: NyBottomSheetDialogFragment = SalePageBottomSheetDialogFragment()
            dialog.show(childFragmentManager, "ProductFilter")
        }
        // A new order sheet is made for each tap with the current curator flag. The presenter's
        // selected order type is marked after show is called.
        orderByButton.setOnClickListener {
            val dialog = OrderBottomSheetDialogFragment(0, isCuratorable)
            dialog.setOnOrderItemClickListener(orderByClickListener)
            dialog.show(childFragmentManager, "TagOrder")
            dialog.setSelectedOrderType(presenter.getSelectedOrderBy()?.orderType)
        }
        // The button starts with the order from the arguments, and nothing is shown when that
        // order is null.
        showOrderByText(orderBy)
        smartTagView.setTrackingInfo(
            requireContext().getString(R.string.fa_sale_page_category),
            categoryId.toString()
        )
        // Embedded lists hide the smart tags and the nav bar. Otherwise only the smart tags are
        // made visible here, and the nav bar waits for showCategoryNavBar.
        if (isEmbedded) {
            smartTagView.visibility = View.GONE
            categoryNavBar.visibility = View.GONE
        } else {
            smartTagView.visibility = View.VISIBLE
        }
        // Card state is rebuilt whenever the restricted-product state changes. The observer is
        // tied to the view's lifecycle, so a recreated view does not add another.
        RestrictedProduct.getRestrictedChanged().observe(viewLifecycleOwner) {
            productCardViewModel?.reset()
        }
        // The toolbox reacts to recycler scrolling, and its scroll-to-top action comes back to
        // onScrollToTop.
        ScrollDetector(floatingToolbox).attachTo(recyclerView)
        floatingToolbox.setOnScrollToTopListener(this)
        return rootView
    }

    /**
     * Releases the branding and allows branding to be set up again for the next view. Only the
     * video cards currently attached to the recycler are released, then the adapter is cleared
     * before the view goes away.
     */
    override fun onDestroyView() {
        brandingHelper.release()
        brandingInitialized = false
        val videoCards = recyclerView.children.filter { it is VideoProductCard }.toList()
        videoActivationManager.release(videoCards)
        clearList()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        videoActivationManager.pause()
    }

    /**
     * Resets the toolbox and stops the indicator at once, then has the presenter reset and reload
     * its data. The progress bar is driven separately by showLoading and hideLoading.
     */
    override fun onRefresh() {
        floatingToolboxViewModel.reset()
        stopRefreshing()
        presenter.resetData()
        presenter.loadData()
    }

    /**
     * Reports the screen view if none is pending. The initial load runs only while the presenter
     * has not loaded, so coming back to the screen does not reload. The filter argument is set
     * before initialLoad, and video playback is re-evaluated.
     */
    override fun onResume() {
        super.onResume()
        floatingToolboxViewModel.reset()
        sendScreenViewIfNeeded()
        if (!presenter.isLoaded) {
            presenter.setFilterArgument(filterArgument)
            presenter.initialLoad(!isEmbedded)
        }
        postVideoActivation()
    }

    /**
     * Saves the pending flag so a report not yet sent survives recreation; onViewStateRestored
     * reads it back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("com.torlanix.salepagelistfragment.ga", gaPending)
    }

    /**
     * Notifies the presenter, then reapplies a mode that came from the arguments or an earlier
     * switch to the radio banner.
     */
    override fun onStart() {
        super.onStart()
        presenter.onViewStart()
        val mode = listMode
        if (mode != null) {
            radioBanner.setCheckedMode(mode)
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.onViewStop()
    }

    /**
     * The toolbox observes its view model for as long as this view lives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        floatingToolbox.bind(floatingToolboxViewModel, viewLifecycleOwner)
    }

    /**
     * Restores the pending flag only when saved state exists, overriding the value set in
     * onActivityCreated.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            gaPending = savedInstanceState.getBoolean("com.torlanix.salepagelistfragment.ga")
        }
    }

    override fun showSmartTags(tags: List<Android_smartTagDataQuery.Tag>) {
        smartTagView.setTags(tags, true)
    }

    override fun applySelectedFilter(filter: SelectedSalePageListFilterOption) {
        presenter.applyFilter(filter)
    }

    override fun setProductCardViewOption(option: ProductCardViewOption) {
        categoryAdapter.setViewOption(option)
    }

    /**
     * Resets card state, then transforms the products through the view model with the presenter's
     * card config. The original list is kept when the transform is disabled, no view model exists,
     * or the transform returns null. The products are then appended and video playback is
     * re-evaluated.
     */
    override fun addProducts(data: List<ProductCardEntity>) {
        productCardViewModel?.reset()
        var products = data
        if (NyConfigV2.isProductCardTransformEnabled()) {
            val viewModel = productCardViewModel
            if (viewModel != null) {
                val list = viewModel.transformProducts(products, presenter.getCardConfig())
                if (list != null) {
                    products = list
                }
            }
        }
        categoryAdapter.addProducts(products)
        postVideoActivation()
    }

    override fun hideFloatingToolbox() {
        floatingToolbox.visibility = View.GONE
    }

    override fun getFilterInfo(): SalePageListFilterInfo {
        return presenter.getFilterInfo()
    }

    /**
     * Reports the chosen filter values along with the currency from the locale config.
     */
    override fun trackFilter(
        payment: String,
        shipping: String,
        minValue: Double?,
        maxValue: Double?,
        itemCategory: String
    ) {
        getAnalytics().trackFilter(
            payment,
            shipping,
            minValue,
            maxValue,
            itemCategory,
            NyLocaleConfig(requireContext()).getCurrency(),
            null
        )
    }

    companion object {
        @JvmField
        val TAG: String = SalePageListFragment::class.java.simpleName

        /**
         * Builds route arguments for the given category and type with the configured shop id.
         */
        @JvmStatic
        fun newInstanceFromMainTab(categoryId: Int, catType: CategoryType): SalePageListFragment {
            val fragment = SalePageListFragment()
            fragment.arguments = SalePageListFragmentArgs(
                false,
                categoryId,
                catType,
                null,
                null,
                NyConfigV2.shopId,
                true
            ).toBundle()
            return fragment
        }
    }
}
