/*
 * Builds and drives a promotion's detail screen: a header with info, rules, gifts and a ticking
 * countdown, an optional extra-purchase entry, group tabs over a ViewPager2 of sale page lists,
 * and a basket layout. onCreateView creates a PromoteDetailPresenter, which fetches data and calls
 * the public show/set/refresh methods here. Taps in the lists, basket and dialogs flow back to the
 * presenter or straight to the basket layout. salePageWrapper, salePagePosition and currentTabId
 * are recorded before the SKU dialog or web add-to-basket page opens and are read when its result
 * arrives, so the new basket item redraws the right row. onResume runs the first load or a basket
 * refresh, and onStart/onStop start and stop a one-second countdown timer.
 */
package com.torlanix.module.promotion.ui.v3

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanix.TorlaNixApp
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.router.args.CartExtraPurchaseArg
import com.torlanix.base.router.args.RegistrationCampaignArg
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.router.args.productPage
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider
import com.torlanix.base.utils.navigator.argument.provider.PromotionPageArgumentProvider
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.base.views.custom.TagSpan
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.categorytree.CategoryTreeBottomSheetDialogFragment
import com.torlanix.categorytree.CategoryTreeBottomSheetViewModel
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.data.model.promotion.v3.RelatedItem
import com.torlanix.data.model.promotion.v3.RelatedItemGroupEntity
import com.torlanix.data.model.promotion.v3.SalePage
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v2.IToolbarController
import com.torlanix.module.promotion.ui.v3.basket.OnAddItemOverBuyMaxCountListener
import com.torlanix.module.promotion.ui.v3.basket.PromotionBasketLayout
import com.torlanix.module.promotion.ui.v3.data.PromotionRewardType
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailExtraPurchaseView
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailGiftInfoView
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailGiftItem
import com.torlanix.module.promotion.ui.v3.detail.PromotionDetailInfoView
import com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoActivity
import com.torlanix.module.promotion.ui.v3.salepagelist.PromoteDetailAdapter
import com.torlanix.module.promotion.ui.v3.salepagelist.PromoteSalePageListViewPagerAdapter
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.RestrictedProduct
import com.torlanix.product.data.PromotionInfo
import com.torlanix.product.sku.ProductSKUDialogFragment
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.routeargs.argsgen.cartExtraPurchase
import com.torlanix.routeargs.argsgen.registrationCampaign
import com.torlanix.ui.AddShoppingCartModeDefault
import com.torlanix.ui.PromoteV2Mode
import com.torlanix.ui.ShoppingCartPromoteV2Mode
import com.torlanix.ui.addshoppingcart.SalePagePromotionInfoProcessor
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.web.nywebview.jsireceiver.triggerapp.AppAddToBasketEventData
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity
import java.math.BigDecimal
import java.util.Queue
import java.util.Timer
import java.util.TimerTask

/**
 * 促銷 v3 detail container fragment.
 */
class PromoteDetailFragment : ActionBarFragment(), NewLoadMoreScrollListener.Loadable {

    /**
     * Set in onAttach only when the host context implements IToolbarController. applyToolbarColor
     * reads it during onCreateView, so the host activity must implement that interface or the read
     * fails as uninitialized.
     */
    private lateinit var toolbarController: IToolbarController

    /**
     * Built in onCreateView, which runs before onActivityCreated, onResume and onStop, so every
     * lifecycle callback below can use it.
     */
    private lateinit var presenter: PromoteDetailPresenter

    /**
     * Owns the group list and the page fragment for each tab. refreshSalePages, resetPageStates,
     * resumeFragments and the badge methods all go through it.
     */
    private lateinit var viewPagerAdapter: PromoteSalePageListViewPagerAdapter

    /**
     * Context saved in onAttach, before onCreateView passes it to the repository and resource
     * colour lookups use it.
     */
    private lateinit var mContext: Context

    /**
     * Inflated once in onCreateView. Every lazy view property below looks up its view in this
     * root, so none of them may be read before onCreateView has run.
     */
    private lateinit var rootView: View

    /**
     * List item whose add-to-basket is in progress. onAddToBasketClick sets it, and the SKU dialog
     * listeners and handleAddToBasketResult read it back to decide which item to add.
     */
    private var salePageWrapper: PromotionSalePageWrapper? = null

    /**
     * Row index, within the tab named by currentTabId, to redraw after an add. showSkuDialog and
     * openAddToBasketWeb set it before the result comes back.
     */
    private var salePagePosition: Int = 0
    /**
     * Created anew on every onStart. It is cancelled in onStop and when the discount-end dialog
     * appears.
     */
    private var countdownTimer: Timer? = null

    /**
     * Each view below is found in rootView on first access and then cached by lazy, so later reads
     * skip the lookup.
     */
    private val progressBar by lazy {
        rootView.findViewById<ProgressBar>(R.id.promote_progressbar)
    }

    /**
     * Shown and hidden together with progressBar by showProgress and hideProgress.
     */
    private val progressMask by lazy {
        rootView.findViewById<View>(R.id.promote_progressbar_mask)
    }

    private val basketLayout by lazy {
        rootView.findViewById<PromotionBasketLayout>(R.id.basket_layout)
    }

    private val detailLayoutContainer by lazy {
        rootView.findViewById<ConstraintLayout>(R.id.promotion_engine_detail_layout_container)
    }

    private val detailInfoView by lazy {
        rootView.findViewById<PromotionDetailInfoView>(R.id.promotion_detail_info_view)
    }

    private val giftInfoView by lazy {
        rootView.findViewById<PromotionDetailGiftInfoView>(R.id.promotion_detail_gift_info_view)
    }

    private val extraPurchaseView by lazy {
        rootView.findViewById<PromotionDetailExtraPurchaseView>(R.id.promotion_detail_cart_extra_purchase_view)
    }

    private val tabLayoutContainer by lazy {
        rootView.findViewById<ConstraintLayout>(R.id.promotion_engine_tab_layout_container)
    }

    private val tabLayout by lazy {
        rootView.findViewById<TabLayout>(R.id.promotion_engine_tab_layout)
    }

    private val appBarLayout by lazy {
        rootView.findViewById<AppBarLayout>(R.id.promotion_engine_appbar_layout)
    }

    private val viewPager by lazy {
        rootView.findViewById<ViewPager2>(R.id.promote_engine_view_pager)
    }

    /**
     * Hint overlay filled by showTabHint and closed through okButton; tabHintTitle and tabHintText
     * below are its text views.
     */
    private val tabHintContainer by lazy {
        rootView.findViewById<ConstraintLayout>(R.id.promotion_tab_hint_dialog)
    }

    private val tabHintTitle by lazy {
        rootView.findViewById<TextView>(R.id.hint_title)
    }

    private val tabHintText by lazy {
        rootView.findViewById<TextView>(R.id.hint_text)
    }

    private val okButton by lazy {
        rootView.findViewById<Button>(R.id.ok_btn)
    }

    /**
     * Scoped to the host activity rather than this fragment, so the categories stored by
     * setCategories are reachable by other fragments of the same activity that request this view
     * model.
     */
    private val categoryViewModel by activityViewModels<CategoryTreeBottomSheetViewModel>()

    /**
     * Handed to every page fragment in refreshSalePages, so taps on rows in any tab reach the
     * three handlers below.
     */
    private val itemClickListener = object : PromoteDetailAdapter.PromoteItemClickListener {
        override fun onCategoryClick(data: CategoryTreeItem) {
            val categoryBottomSheet = CategoryTreeBottomSheetDialogFragment()
            // After a pick, the presenter's category and sale page state change first, then the
            // pages are reset and redrawn from that reset state, and only then is the fetch for
            // the new category started.
            categoryBottomSheet.setOnCategorySelectedListener { category ->
                showProgress()
                presenter.setSelectedCategory(category)
                presenter.resetSalePages()
                resetPageStates()
                refreshSalePages()
                presenter.fetchSalePages()
            }
            categoryBottomSheet.arguments = Bundle().apply {
                // Passes the tapped item's category id so the bottom sheet can start from that
                // category.
                putInt("key.category.tree.selected.id", data.getCategoryId())
            }
            categoryBottomSheet.show(
                requireActivity().supportFragmentManager,
                "PromotionCategory"
            )
        }

        override fun onSalePageClick(data: SalePage) {
            // Opens the product page for the tapped sale page and carries the shopping-cart flag
            // into it.
            NyRouteDestinations.productPage(data.salePageId.toInt(), presenter.isShoppingCart()).navigate(activity)
        }

        override fun onAddToBasketClick(data: PromotionSalePageWrapper, position: Int) {
            // The wrapper is kept so that a later SKU dialog or web result can be matched to this
            // item. The presenter is then asked for the sale page detail at this list position.
            showProgress()
            salePageWrapper = data
            presenter.fetchSalePageDetail(salePageWrapper, position)
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment. The Timer
     * thread posts refreshRunnable through it, so updateCountdown runs on that thread and not on
     * the timer's own thread.
     */
    private val mainHandler: Handler = Handler()

    /**
     * Posted once per timer tick to redraw the countdown in the detail header.
     */
    private val refreshRunnable = Runnable {
        detailInfoView.updateCountdown()
    }

    /**
     * Tab id of the list that started the current add-to-basket. It is passed to
     * basketLayout.addItem and updateSalePageItem.
     */
    private var currentTabId = ""

    /**
     * Cleared by both launcher callbacks when an activity they started returns, so the next
     * onResume skips refreshBasket once. onResume then sets it back to true.
     */
    private var shouldRefreshOnResume = true

    /**
     * registerForActivityResult has to be called while the fragment is being created, which is why
     * the launchers are field initializers and not created in a click handler.
     */
    private val addToBasketLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            shouldRefreshOnResume = false

            // Only RESULT_OK adds the returned item to the basket. Any other result just
            // suppresses the next basket refresh.
            if (result.resultCode == Activity.RESULT_OK) {
                handleAddToBasketResult(result)
            }
        }

    /**
     * The result of the promotion info page is ignored. The launcher is used only so that
     * returning from it skips one basket refresh.
     */
    private val promotionInfoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { shouldRefreshOnResume = false }

    /**
     * Leaves the toolbar elevation unchanged. The tab app bar gets its own elevation from
     * applyStateAnimator.
     */
    override fun getToolbarElevation(): Elevation {
        return Elevation.DontChange
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bottom navigation visibility follows the shopping-cart flag the presenter was built
        // with.
        NyBottomNavigationViewUtils.setBottomNavigationVisibility(activity, presenter.isShoppingCart())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // The controller is only set when the host implements the interface; see
        // toolbarController.
        if (context is IToolbarController) {
            toolbarController = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent, so the view is not attached here and is returned for the
        // fragment manager to attach.
        rootView = inflater.inflate(R.layout.promotion_engine_fragment_layout, null)

        // When arguments are missing, promotionId falls back to 0 and showCart to false.
        // createArgument writes both keys.
        val promotionId = arguments?.getInt(KEY_PROMOTION_ID) ?: 0
        val showCart = arguments?.getBoolean(KEY_SHOW_SHOPPING_CART) ?: false

        // The repository receives the saved context before the presenter can use it.
        presenter = PromoteDetailPresenter(this, promotionId, showCart, PromoteDetailRepo().apply {
            setContext(mContext)
        })

        viewPagerAdapter = PromoteSalePageListViewPagerAdapter(this)

        viewPager.adapter = viewPagerAdapter
        // Swiping is disabled, so pages change only through tab taps or setCurrentItem calls such
        // as onRedirectGroup.
        viewPager.isUserInputEnabled = false

        applyToolbarColor()

        sendGaScreenName(getString(com.torlanix.module.base.R.string.ga_promote_detail_page))
        observeLiveData()

        // Each page change is forwarded to the presenter so its idea of the selected group follows
        // the pager.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                presenter.onPageSelected(position)
            }
        })
        // Starts at 3. setSalePageGroups later raises it to the number of groups.
        viewPager.offscreenPageLimit = 3
        return rootView
    }

    /**
     * On the first resume the presenter is not yet initialized, so the whole screen is loaded. On
     * later resumes only the basket is refreshed, and that refresh is skipped once after a
     * launched activity returns.
     */
    override fun onResume() {
        super.onResume()

        // The promotion detail view event is sent on every resume, not only the first.
        updateAnalytics()
        if (presenter.isInitialized()) {
            if (shouldRefreshOnResume) {
                presenter.refreshBasket()
            }
        } else {
            presenter.loadData()
        }

        shouldRefreshOnResume = true
    }

    override fun onStart() {
        super.onStart()
        startCountdownTimer()
    }

    /**
     * Any previous timer is cancelled first so that a restart never leaves two timers ticking. A
     * cancelled java.util.Timer cannot schedule again, so a new one is built. The first tick comes
     * after 1 s and then one follows every 1 s, each posting refreshRunnable to the handler.
     */
    private fun startCountdownTimer() {
        countdownTimer?.cancel()

        countdownTimer = Timer().apply {
            schedule(
                object : TimerTask() {
                    override fun run() {
                        mainHandler.post(refreshRunnable)
                    }
                },
                1_000L,
                1_000L
            )
        }
    }

    private fun cancelCountdownTimer() {
        countdownTimer?.cancel()
    }

    /**
     * Pending presenter requests and the timer both stop while the screen is not visible. onStart
     * recreates the timer.
     */
    override fun onStop() {
        super.onStop()
        presenter.cancelRequests()
        cancelCountdownTimer()
    }

    /**
     * Configures the basket for this promotion and wires its callbacks. The last setup argument is
     * true only for DiscountReachGroupsPiece. Most callbacks refresh tabs or badges, forward to
     * the presenter, or open dialogs and pages.
     */
    fun setupBasketLayout(
        promotionEngineType: PromotionEngineTypeEnum?
    ) {

        basketLayout.apply {
            this.promotionEngineType = promotionEngineType
            setup(
                requireActivity(),
                presenter.getPromotionId(),
                NyConfigV2.getShipmentLimitRange(),
                presenter.isShoppingCart(),
                presenter.getGroupList(),
                (this.promotionEngineType == PromotionEngineTypeEnum.DiscountReachGroupsPiece)
            )

            setOnBasketItemClickListener(object : PromotionBasketLayout.OnBasketItemClickListener {

                // A changed basket line can change how its sale page row looks, so that row and
                // all page lists are refreshed.
                override fun onBasketItemChanged(salePageId: Long) {
                    refreshSalePageTab(salePageId)
                }

                override fun onError(errMsg: String) {
                    // Pressing the error dialog's button finishes the hosting activity.
                    DialogUtils.showErrorDialog(this@PromoteDetailFragment.context, errMsg) { _, _ ->
                        activity?.finish()
                    }
                }

                override fun onPromotionTypeChanged(type: String) {
                    // 這個實作版本沒有使用這個 callback
                }

                override fun showLoading() {
                    showProgress()
                }

                override fun hideLoading() {
                    hideProgress()
                }

                // Moves to the first group whose title equals the given title. With duplicate
                // titles the earliest one wins.
                override fun onRedirectGroup(redirectGroupTitle: String) {
                    viewPager.setCurrentItem(
                        presenter.getGroupList().indexOfFirst { it.title == redirectGroupTitle },
                        true
                    )
                }

                // Shows a long toast that includes the maximum quantity.
                override fun onOverMaxQty(maxQty: Int) {
                    this@PromoteDetailFragment.context?.let {
                        ContextUtils.showLongToast(it, getString(R.string.promote_selling_qty_message, maxQty.toString()))
                    }
                }

                // Only the ids, related groups and a delta of -1 are used. Price, title, image,
                // property and maxQty are not read here.
                override fun onMinusClick(
                    salePageId: Long,
                    saleProductSkuId: Long,
                    skuProperty: String,
                    price: BigDecimal,
                    imgUrl: String,
                    title: String,
                    maxQty: Int,
                    relatedItemGroupEntity: List<RelatedItemGroupEntity>
                ) {
                    basketLayout.updateItemQty(
                        salePageId,
                        saleProductSkuId,
                        relatedItemGroupEntity,
                        -1
                    )
                }

                // Same as onMinusClick but with a delta of +1.
                override fun onPlusClick(
                    salePageId: Long,
                    saleProductSkuId: Long,
                    skuProperty: String,
                    price: BigDecimal,
                    imgUrl: String,
                    title: String,
                    maxQty: Int,
                    relatedItemGroupEntity: List<RelatedItemGroupEntity>
                ) {
                    basketLayout.updateItemQty(
                        salePageId,
                        saleProductSkuId,
                        relatedItemGroupEntity,
                        1
                    )
                }

                // Opens the promotion list through the scheme route, carrying the promotion id and
                // the shopping-cart flag.
                override fun onPromotionListClick() {
                    NyRouteDestinations.schemePage(
                        args = PromotionPageArgumentProvider.BundleBuilder()
                            .promotionId(presenter.getPromotionId())
                            .isShowShoppingCart(presenter.isShoppingCart())
                            .build(),
                        scheme = getString(com.torlanix.module.base.R.string.scheme_new_promotion)
                    ).navigate(this@PromoteDetailFragment.context)
                }

                // Recomputes the badge count on every tab from the basket's grouped items.
                override fun onBasketChanged() {
                    refreshBasketCounts()
                }

                // Both the delete button and swipe-to-delete lead to the same three-button dialog.
                // The two callbacks order title and itemPosition differently, so arguments are
                // passed by their own names.
                override fun onDeleteClick(
                    salePageId: Long,
                    saleProductSkuId: Long,
                    relatedItemGroupEntity: List<RelatedItemGroupEntity>,
                    title: String,
                    itemPosition: Int
                ) {
                    showDeleteOrMoveDialog(
                        title,
                        salePageId,
                        saleProductSkuId,
                        relatedItemGroupEntity,
                        itemPosition
                    )
                }

                override fun onSwipeDelete(
                    salePageId: Long,
                    skuId: Long,
                    relatedItemGroupEntity: List<RelatedItemGroupEntity>,
                    itemPosition: Int,
                    title: String
                ) {
                    showDeleteOrMoveDialog(
                        title,
                        salePageId,
                        skuId,
                        relatedItemGroupEntity,
                        itemPosition
                    )
                }

                // Asks the presenter to reload the basket.
                override fun onRefreshRequired() {
                    presenter.refreshBasket()
                }
            })
        }
    }

    /**
     * Tab setup for DiscountReachGroupsPiece. attach() fills the tabs at once, each with a custom
     * view whose text comes from getPageTitle, so the tab views exist when the loop below clears
     * their backgrounds. Tab 0 is then coloured, and the listener recolours a tab when it is
     * selected and clears it when it is unselected. It requires a non-empty group list, because
     * selectTabColor indexes it.
     */
    private fun setupTabMediator() {
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setCustomView(R.layout.custom_tab)
            tab.customView?.apply {
                findViewById<TextView>(R.id.tabText).text = getPageTitle(position)
            }
        }.attach()

        // The code treats the TabLayout's first child as the container of tab views and makes each
        // child's background transparent before one is highlighted.
        tabLayout.getTabStrip()?.let {
            repeat(it.childCount) { index ->
                it.getChildAt(index).apply {
                    setBackgroundColor(
                        mContext.resources.getColor(com.torlanix.module.base.R.color.transparent, null)
                    )
                }
            }
        }
        selectTabColor(0)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting a tab changes nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                selectTabColor(tab.position)
            }

            // An unselected tab returns to a transparent background, which undoes the tint set by
            // selectTabColor.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tabLayout.getTabChildAt(tab.position)?.apply {
                    setBackgroundColor(
                        mContext.resources.getColor(com.torlanix.module.base.R.color.transparent, null)
                    )
                }
            }
        })
    }

    /**
     * The safe cast and the catch both turn an unexpected child into null instead of an exception.
     */
    private fun TabLayout.getTabStrip(): ViewGroup? {
        return try {
            getChildAt(0) as? ViewGroup
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * The unchecked cast can throw; the catch turns that into null. ViewGroup.getChildAt also
     * gives null for an index out of range.
     */
    private fun TabLayout.getTabChildAt(position: Int): View? {
        return try {
            (getChildAt(0) as ViewGroup).getChildAt(position)
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Colours the indicator and the tab at position with its group's colorCode. The position must
     * be within the group list. An invalid colour leaves both the indicator and the background
     * unchanged. For example, "#FF5722" becomes "#1AFF5722" for the background.
     */
    private fun selectTabColor(position: Int) {
        val colorCode = presenter.getGroupList()[position].colorCode

        if (CmsColor.getInstance().isValidColor(colorCode)) {
            val customColor = Color.parseColor(colorCode)
            tabLayout.setSelectedTabIndicatorColor(customColor)
            tabLayout.getTabChildAt(position)?.apply {
                // Tab background uses the group color with 0x1A alpha
                setBackgroundColor(
                    Color.parseColor(
                        colorCode.replace(
                            "#",
                            "#1A"
                        )
                    )
                )
            }
        }
    }

    /**
     * The next page is requested only after the initial load has finished. The progress bar is
     * shown in both cases.
     */
    override fun loadMore() {
        showProgress()
        if (presenter.isInitialized()) {
            presenter.loadNextPage()
        }
    }

    fun showDetailLoading() {
        detailInfoView.showLoading()
    }

    fun hideDetailInfo() {
        detailInfoView.hideDetail()
    }

    fun hideTabHint() {
        tabHintContainer.visibility = View.GONE
    }

    /**
     * The OK button is bound to the type given here. Only DiscountReachGroupsPiece and
     * DiscountReachPriceWithFreeGift set the hint text; for any other type the previous text
     * stays. The decoration triangle gets a rectangular outline the size of the view, and the
     * platform uses that outline to draw the view's elevation shadow.
     */
    fun showTabHint(promotionEngineType: PromotionEngineTypeEnum?) {
        tabHintContainer.visibility = View.VISIBLE
        okButton.setOnClickListener {
            onPromotionTypeClick(promotionEngineType)
        }

        when (promotionEngineType) {
            PromotionEngineTypeEnum.DiscountReachGroupsPiece -> {
                tabHintTitle.text = resources.getString(R.string.promotion_tab_hint_title)
                tabHintText.text = resources.getString(R.string.promotion_tab_hint)
            }
            PromotionEngineTypeEnum.DiscountReachPriceWithFreeGift -> {
                tabHintTitle.text = resources.getString(R.string.free_gift_reach_price_tips_title)
                tabHintText.text = resources.getString(R.string.free_gift_reach_price_tips_message)
            }
            else -> {
            }
        }

        tabHintContainer.findViewById<ImageView>(R.id.decoTriangle).outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRect(0, 0, view.width, view.height)
            }
        }
    }

    /**
     * Does nothing when the type is null or the hint is already hidden, so a second tap after the
     * hint closes does not confirm twice.
     */
    private fun onPromotionTypeClick(promotionEngineType: PromotionEngineTypeEnum?) {
        if (promotionEngineType != null && tabHintContainer.visibility == View.VISIBLE) {
            presenter.onTabHintConfirmed(promotionEngineType)
            hideTabHint()
        }
    }

    /**
     * Tab setup for DiscountReachPriceWithFreeGift: the first two positions get fixed labels and
     * any further tab stays untitled. Colours come from CmsColor, and fixed mode with fill gravity
     * spreads the tabs across the full width.
     */
    fun attachTabMediator() {
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            when (position) {
                0 -> tab.text = getString(R.string.tab_must_buy_items)
                1 -> tab.text = getString(R.string.tab_promotion_items)
            }
        }.attach()

        tabLayout.setSelectedTabIndicatorColor(CmsColor.getInstance().getAccentColor())
        tabLayout.setTabTextColors(CmsColor.getInstance().getDefaultTextColor(), CmsColor.getInstance().getAccentColor())
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
    }

    /**
     * The app bar elevation animator is applied and the tab bar shown for every type. A mediator
     * is attached only for the two types that use tabs; other types show the container with no
     * mediator attached.
     */
    @SuppressLint("MissingInflatedId")
    fun showPromotionTabs(promotionEngineType: PromotionEngineTypeEnum?) {
        applyStateAnimator()

        tabLayoutContainer.visibility = View.VISIBLE
        if (promotionEngineType == PromotionEngineTypeEnum.DiscountReachGroupsPiece) {
            setupTabMediator()
        } else if (promotionEngineType == PromotionEngineTypeEnum.DiscountReachPriceWithFreeGift) {
            attachTabMediator()
        }
    }

    fun hidePromotionTabs() {
        tabLayoutContainer.visibility = View.GONE
    }

    /**
     * Passing an empty list empties the basket layout's item display.
     */
    fun clearBasketSelection() {
        basketLayout.refreshBasketItems(emptyList())
    }

    /**
     * Every badge is zeroed first, so a group that has left the basket drops back to zero. Each
     * remaining group key then gets the sum of its items' qty; for example, lines of 2 and 3 give
     * a badge of 5.
     */
    fun refreshBasketCounts() {
        viewPagerAdapter.resetBadgeCount()

        basketLayout.groupedBasketItemList.keys.forEach { key ->
            val count = basketLayout.groupedBasketItemList[key]?.sumOf { it.qty } ?: 0
            viewPagerAdapter.updateBadgeCount(key, count)
        }

        viewPagerAdapter.notifyDataSetChanged()
    }

    fun setBasketItems(shoppingCartSalePage: ArrayList<PromotionEngineCalculateSalePage>) {
        basketLayout.setShoppingCartItems(shoppingCartSalePage)
    }

    fun getBasketItems(): List<PromotionEngineCalculateSalePage> {
        return basketLayout.basketItemList
    }

    /**
     * The off-screen limit equals the group count, so every group page stays created once built
     * and refreshSalePages can push lists to all of them; for example, 5 groups give a limit of 5.
     */
    fun setSalePageGroups(groupList: List<PromotionEngineGroup>) {
        viewPagerAdapter.setGroupList(groupList)
        viewPagerAdapter.notifyDataSetChanged()
        viewPager.offscreenPageLimit = groupList.size
    }

    fun setBasketLoginState(isShow: Boolean) {
        basketLayout.setBasketLoginVisibility(isShow)
    }

    fun resetDetailView() {
        detailInfoView.reset()
    }

    /**
     * The entry is shown only for the two cart-reach extra-purchase types, and its click opens the
     * cart extra purchase page for this promotion. Every other type hides it.
     */
    fun setupExtraPurchase(data: PromotionEngineDetailData) {
        when (PromotionEngineTypeEnum.from(data.promotionEngineType)) {
            PromotionEngineTypeEnum.CartReachPriceExtraPurchase,
            PromotionEngineTypeEnum.CartReachPieceExtraPurchase -> {
                extraPurchaseView.visibility = View.VISIBLE
                extraPurchaseView.setOnClickViewListener {
                    openCartExtraPurchase(data)
                }
            }
            else -> {
                extraPurchaseView.visibility = View.GONE
            }
        }
    }

    /**
     * When the sale page is no longer in the basket, for example after a removal, its row in the
     * current tab is redrawn; a position of -1 means the presenter did not find it. All page lists
     * are refreshed afterwards in every case.
     */
    fun refreshSalePageTab(salePageId: Long) {
        if (!basketLayout.basketMap.contains(salePageId)) {
            val salePagePosition: Int = presenter.findSalePagePosition(salePageId)
            if (salePagePosition != -1) {
                updateSalePageItem(salePagePosition, presenter.getCurrentTabId())
            }
        }
        refreshSalePages()
    }

    /**
     * Nothing happens when no page fragment is registered under the tab id. Otherwise that page
     * receives the tab's current list and redraws the single row at salePagePosition.
     */
    fun updateSalePageItem(salePagePosition: Int, currentTabId: String) {
        viewPagerAdapter
            .findFragment(currentTabId)
            ?.notifyItemUpdated(
                presenter.getSalePageList(currentTabId),
                salePagePosition
            )
    }

    /**
     * Stores the categories in the activity-scoped view model.
     */
    fun setCategories(categories: List<Category>) {
        this.categoryViewModel.setCategories(categories)
    }

    /**
     * Every page resets its own state, such as before a category change reloads the lists.
     */
    fun resetPageStates() {
        viewPagerAdapter.getFragments().forEach { page -> page.resetState() }
    }

    /**
     * Before the pages exist this only logs and returns. Otherwise each page receives the
     * presenter's list for its own tab id and the shared click listener, which also covers pages
     * created after an earlier call.
     */
    fun refreshSalePages() {
        if (viewPagerAdapter.getFragments().isEmpty()) {
            NyCrashlytics.getInstance().log("no Fragment when init api calls are done")
            return
        }
        viewPagerAdapter.getFragments().forEach { fragment ->
            fragment.setSalePageList(presenter.getSalePageList(fragment.getTabId()))
            fragment.setPromoteItemClickListener(this.itemClickListener)
        }
    }

    /**
     * Asks every page to redraw from the data it already holds.
     */
    fun resumeFragments() {
        viewPagerAdapter.getFragments().forEach { page -> page.notifyDataChanged() }
    }

    fun showProgress() {
        progressBar.visibility = View.VISIBLE
        progressMask.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar.visibility = View.GONE
        progressMask.visibility = View.GONE
    }

    /**
     * The dialog cannot be cancelled, so its only way out is OK, which finishes the activity. The
     * discount-end, not-started and unavailable messages all use it.
     */
    fun showMessageDialog(message: String) {
        AlertDialog.Builder(requireActivity())
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(getString(com.torlanix.R.string.ok)) { _, _ ->
                activity?.finish()
            }
            .show()
    }

    /**
     * An empty message is shown if the context is gone by the time the string is read.
     */
    fun showSalePageError() {
        context?.let {
            ContextUtils.showToast(it, context?.getString(com.torlanix.R.string.salepage_error_message) ?: "")
        }
    }

    fun showDetailInfo() {
        detailInfoView.showDetail()
    }

    fun setDetailLayoutVisible(isVisible: Boolean) {
        detailLayoutContainer.isVisible = isVisible
    }

    /**
     * Both observers follow the view lifecycle: the reward type sets the toolbar title and the
     * login flag toggles the basket login view.
     */
    fun observeLiveData() {
        presenter.getRewardType().observe(viewLifecycleOwner) {
            updateToolbarTitle(it)
        }

        presenter.getBasketLoginVisibility().observe(viewLifecycleOwner) {
            setBasketLoginState(it)
        }
    }

    fun setTitle(title: String) {
        detailInfoView.setTitle(title)
    }

    fun setDetailImage(imageUrl: String) {
        detailInfoView.setImage(imageUrl)
    }

    fun setTopBlock(topBlockTitle: String) {
        detailInfoView.setTopBlock(topBlockTitle)
    }

    /**
     * The click opens the detail info activity with the promotion data nested in its own bundle. A
     * null data gives promotion id 0. The page is opened through promotionInfoLauncher, so
     * returning from it skips one basket refresh.
     */
    fun setDetailClickListener(data: PromotionEngineDetailData?) {
        detailInfoView.setOnClickDetailListener {
            val intent = Intent(requireActivity(), PromotionDetailInfoActivity::class.java)
            val promotionDataBundle = Bundle().also {
                it.putParcelable("com.torlanix.promoteinfo.activity.data", data)
            }

            val bundled = PromotionDetailInfoArgumentProvider.BundleBuilder()
                .promotionId(data?.promotionId ?: 0)
                .promotionData(promotionDataBundle)

            intent.putExtras(bundled.isShowShoppingCart(presenter.isShoppingCart()).build())
            promotionInfoLauncher.launch(intent)
        }
    }

    /**
     * An empty list hides the gift view. Otherwise it is shown and filled with the detail and the
     * items.
     */
    fun setGiftItems(detail: PromotionEngineDetailData, data: List<PromotionDetailGiftItem>) {
        if (data.isEmpty()) {
            giftInfoView.visibility = View.GONE
        } else {
            giftInfoView.visibility = View.VISIBLE
            giftInfoView.setData(detail, data)
        }
    }

    /**
     * Shows the promotion info dialog for the given list.
     */
    fun showPromotionInfo(promotionList: List<PromotionInfo>) {
        SalePagePromotionInfoProcessor.showPromotionInfoDialog(requireContext(), promotionList)
    }

    fun setMemberLevelText(text: String) {
        detailInfoView.setMemberLevelText(text)
    }

    /**
     * Returns how many entries the rank_icons array has, read through the application context.
     */
    @SuppressLint("Recycle")
    fun getRankIconCount(): Int {
        return TorlaNixApp.getAppContext().resources.obtainTypedArray(com.torlanix.R.array.rank_icons).length()
    }

    /**
     * Offers delete, move to favourites and cancel. Delete removes the item from the basket and
     * refreshes its tab, move hands the item to the presenter, and cancel only dismisses.
     */
    fun showDeleteOrMoveDialog(
        title: String,
        salePageId: Long,
        saleProductSkuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>,
        itemPosition: Int
    ) {
        DialogUtils.showThreeButtonDialog(
            context,
            title,
            getString(R.string.basket_delete_item),
            { di, which -> onRemoveItemConfirmed(salePageId, saleProductSkuId, relatedItemGroupEntity, itemPosition, di, which) },
            getString(R.string.basket_move_to_fav),
            { _, _ -> moveToFavorite(salePageId, saleProductSkuId, relatedItemGroupEntity, itemPosition) },
            getString(com.torlanix.R.string.cancel),
            { di, which -> dismissDialog(di, which) },
            null
        )
    }

    /**
     * Shows one message at a time. Closing a dialog dismisses it and shows the next one, so a
     * queue of three gives three dialogs in turn. The other button finishes the activity and drops
     * any remaining messages. An empty queue shows nothing.
     */
    fun showPendingMessages(messageQueue: Queue<String>) {
        val message = messageQueue.poll()
        if (message != null) {
            DialogUtils.showTwoButtonDialog(
                requireContext(),
                getString(R.string.promotion_dialog_title),
                message,
                getString(R.string.promotion_dialog_close_btn_not_match_member_level),
                { dialog, _ ->
                    dialog.dismiss()
                    showPendingMessages(messageQueue)
                },
                getString(R.string.promotion_dialog_btn_go_to_promotion_list),
                { _, _ -> activity?.finish() },
                false,
                null
            )
        }
    }

    /**
     * Moving to favourites is handled by the presenter; the position is passed along with the ids.
     */
    fun moveToFavorite(
        salePageId: Long,
        skuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>?,
        position: Int
    ) {
        presenter.moveToFavorite(salePageId, skuId, relatedItemGroupEntity, position)
    }

    fun showDiscountEndMessage() {
        showMessageDialog(getString(R.string.strings_promotion_discount_is_end))
    }

    fun showNotStartedMessage() {
        showMessageDialog(getString(R.string.promotion_has_not_yet_begun))
    }

    fun showUnavailableMessage() {
        showMessageDialog(getString(R.string.promotion_unavailable_dialog_text))
    }

    /**
     * The detail view drives the countdown display, and when the time runs out it calls back to
     * show the discount-end dialog.
     */
    fun showDetailActions(data: PromotionEngineDetailData?) {
        detailInfoView.setCountdown(data) {
            showDiscountEndDialog()
        }
    }

    private fun showDiscountEndDialog() {
        // Cancelling stops further ticks, so updateCountdown is not scheduled again once the
        // discount has ended. The dialog that follows cannot be cancelled, and OK finishes the
        // activity.
        countdownTimer?.cancel()
        AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.strings_promotion_discount_is_end))
            .setCancelable(false)
            .setMessage(getString(R.string.strings_promotion_discount_click_back_to_previous_page))
            .setPositiveButton(getString(com.torlanix.R.string.ok)) { _, _ ->
                activity?.finish()
            }
            .show()
    }

    /**
     * Opens the SKU picker in add-to-basket mode, using the shopping-cart mode when the cart flag
     * is set. It receives a copy of the current basket lines plus the spec chart and group flag
     * from the presenter.
     */
    fun showSkuDialog(position: Int, wrapper: SalePageWrapper?, tagId: String) {
        val mode: AddShoppingCartModeDefault = if (presenter.isShoppingCart()) {
            ShoppingCartPromoteV2Mode()
        } else {
            PromoteV2Mode()
        }
        // Position and tab id are stored because the basket event fires after this method returns.
        // updateSalePageItem then updates that row of that tab.
        salePagePosition = position
        currentTabId = tagId
        val skuDialog = ProductSKUDialogFragment.newInstance(
            wrapper,
            null,
            mode,
            SkuConfirmBehavior.AddToBasket,
            basketLayout.basketItemList.toMutableList(),
            presenter.getAdditionalInfo()?.getSpecChartData(),
            presenter.isShowGroupNo()
        )
        // On dismiss the in-progress wrapper is marked updated and all page lists are refreshed.
        skuDialog.setOnSkuDismissListener {
            salePageWrapper?.setUpdated(true)
            refreshSalePages()
        }
        // The event is matched against the salePageWrapper field set in onAddToBasketClick, not
        // the wrapper parameter. Events for any other sale page id are ignored.
        skuDialog.setOnBasketSkuEventListener { eventData ->
            val salePage = salePageWrapper?.getSalePage()
            if (salePage != null && eventData.salePageId == salePage.salePageId) {
                salePageWrapper?.let { promotionWrapper ->
                    promotionWrapper.setUpdated(true)
                    hideProgress()
                    basketLayout.addItem(
                        promotionWrapper,
                        eventData.saleProductSkuId,
                        eventData.qty,
                        eventData.skuProperty,
                        eventData.price,
                        true,
                        eventData.title,
                        currentTabId,
                        eventData.limitPerCustomer,
                        eventData.stockQty,
                        eventData.salePageType,
                        null,
                        object : OnAddItemOverBuyMaxCountListener {
                            override fun onOverBuyMaxCount(maxCount: Int) {
                                showOverBuyToast(maxCount)
                            }
                        }
                    )
                    updateSalePageItem(
                        salePagePosition,
                        currentTabId
                    )
                }
            }
        }
        skuDialog.show(childFragmentManager, "TagSKU")
    }

    /**
     * The dialog and button arguments are not used. The basket line is removed and then its tab is
     * refreshed, so the row no longer shows as in the basket.
     */
    private fun onRemoveItemConfirmed(
        salePageId: Long,
        saleProductSkuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>,
        itemPosition: Int,
        di: DialogInterface,
        which: Int
    ) {
        basketLayout.removeItem(salePageId, saleProductSkuId, relatedItemGroupEntity, itemPosition)
        refreshSalePageTab(salePageId)
    }

    private fun dismissDialog(di: DialogInterface, which: Int) {
        di.dismiss()
    }

    /**
     * The dialog cannot be cancelled, and its button opens the login page.
     */
    fun showErrorDialog(message: String) {
        DialogUtils.showOneButtonDialog(
            requireActivity(),
            message,
            false,
            requireActivity().getString(com.torlanix.module.base.R.string.ok),
            { dialog, which -> openLoginPage(dialog, which) }
        )
    }

    private fun openLoginPage(dialog: DialogInterface, which: Int) {
        ActivityNavUtils.toLoginPage(requireActivity())
    }

    /**
     * Statuses without a case, or a missing context, give an empty message. The toast itself is
     * shown only while a context exists.
     */
    fun showSalePageStatusMessage(status: SalePageStatus) {
        val message = when (status) {
            SalePageStatus.IsClosed -> context?.getString(com.torlanix.R.string.salepage_not_available)
            SalePageStatus.NoStart -> context?.getString(com.torlanix.R.string.salepage_not_start)
            SalePageStatus.SoldOut -> context?.getString(com.torlanix.R.string.btn_label_soldout)
            SalePageStatus.UnListing -> context?.getString(com.torlanix.R.string.salepage_not_available)
            else -> ""
        }.orEmpty()
        context?.let {
            ContextUtils.showToast(it, message)
        }
    }

    /**
     * Builds the tab title: the group title coloured with its colour code, then a space and a tag
     * pill when tag text exists. The exclusive colour span stops before appended text; for
     * example, title "Summer" is coloured over 0–6, and the space makes length 7. A tag "New" then
     * gets the TagSpan over 7–10, with a background in the same colour and white text.
     */
    fun getPageTitle(position: Int): CharSequence {
        // headerTitle holds the group title text and headerFontColor its colour code. A missing
        // wrapper or field falls back to an empty title drawn in black.
        val headerTitle = viewPagerAdapter.getWrappers()?.get(position)?.getTitle() ?: ""
        val headerFontColor = viewPagerAdapter.getWrappers()?.get(position)?.getColorCode() ?: ""
        return SpannableStringBuilder(headerTitle).apply {
            setSpan(
                ForegroundColorSpan(
                    if (CmsColor.getInstance().isValidColor(headerFontColor)) {
                        Color.parseColor(headerFontColor)
                    } else {
                        resources.getColor(com.torlanix.module.base.R.color.cms_color_black)
                    }
                ),
                0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The tag is appended only when the wrapper at this position has non-empty tag text.
            if (!viewPagerAdapter.getWrappers()?.get(position)?.getTagText().isNullOrEmpty()) {
                append(" ")
                val start = length
                append(viewPagerAdapter.getWrappers()?.get(position)?.getTagText() ?: "")
                val end = length
                setSpan(
                    TagSpan(
                        style = Paint.Style.FILL_AND_STROKE,
                        textColor = resources.getColor(com.torlanix.module.base.R.color.cms_color_white),
                        backgroundColor = if (CmsColor.getInstance().isValidColor(headerFontColor)) {
                            Color.parseColor(headerFontColor)
                        } else {
                            resources.getColor(com.torlanix.module.base.R.color.cms_color_black)
                        },
                        horizontalPadding = UnitConverter.dpToPx(10f, resources.displayMetrics),
                        verticalPadding = UnitConverter.dpToPx(8f, resources.displayMetrics),
                        marginRight = UnitConverter.dpToPx(7f, resources.displayMetrics),
                        cornerRadius = UnitConverter.dpToPx(7f, resources.displayMetrics)
                    ),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Adds one unit of the first SKU in the wrapper's SKU list, with an empty property and the
     * wrapper's price, so the SKU list must not be empty. The quota and related-group arguments
     * are null. The row is then redrawn in the given tab.
     */
    fun addItemWithWrapper(
        wrapper: SalePageWrapper,
        promotionWrapper: PromotionSalePageWrapper,
        position: Int,
        selectedTabId: String
    ) {
        promotionWrapper.setUpdated(true)
        // Index 0 is the SKU used when no SKU was chosen in a dialog.
        val saleProductSkuId = wrapper.getSKUPropertySetList()[0].SaleProductSKUId
        basketLayout.addItem(
            promotionWrapper,
            saleProductSkuId.toLong(),
            1,
            "",
            promotionWrapper.getPriceInfo().price,
            false,
            wrapper.title,
            selectedTabId,
            null,
            null,
            null,
            null,
            object : OnAddItemOverBuyMaxCountListener {
                override fun onOverBuyMaxCount(maxCount: Int) {
                    Toast.makeText(context, getString(R.string.promote_selling_qty_message, maxCount.toString()), Toast.LENGTH_LONG).show()
                }
            }
        )
        updateSalePageItem(position, selectedTabId)
    }

    fun showOverBuyToast(maxCount: Int) {
        Toast.makeText(context, getString(R.string.promote_selling_qty_message, maxCount.toString()), Toast.LENGTH_LONG).show()
    }

    /**
     * Shows the promotion info for one sale page id.
     */
    fun showPromotionInfoPage(salePageId: Int) {
        SalePagePromotionInfoProcessor.showSalePagePromotionInfo(requireContext(), salePageId)
    }

    /**
     * Sends the promotion detail view event with the promotion id as text.
     */
    private fun updateAnalytics() {
        AnalyticsManager.getInstance().sendViewPromotionDetail(
            getString(com.torlanix.module.base.R.string.fa_promotion_detail),
            getString(R.string.strings_promote_promote_activity_title),
            presenter.getPromotionId().toString()
        )
    }

    /**
     * Reward-point promotions get their own title; every other reward type uses the general
     * promotion title.
     */
    private fun updateToolbarTitle(type: PromotionRewardType) {
        when (type) {
            PromotionRewardType.RewardPoint -> setActionBarTitle(R.string.strings_promote_reward_points_activity_title)
            else -> setActionBarTitle(R.string.strings_promote_promote_activity_title)
        }
    }

    private fun applyToolbarColor() {
        toolbarController.setToolbarBackgroundColor(CmsColor.getInstance().getActionBarColor())
    }

    /**
     * Adds the item that the web add-to-basket page returned under the "data" extra. Missing
     * fields fall back to 0, an empty string or BigDecimal 0, and the nullable quota fields stay
     * null. The row recorded in salePagePosition and currentTabId is redrawn afterwards. Nothing
     * happens when no wrapper is in progress.
     */
    @Suppress("DEPRECATION")
    private fun handleAddToBasketResult(result: ActivityResult) {
        // From API 33 the typed getParcelableExtra overload is used; older releases use the
        // untyped form.
        val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result.data?.getParcelableExtra(
                "data",
                AppAddToBasketEventData::class.java
            )
        } else {
            result.data?.getParcelableExtra<AppAddToBasketEventData>("data")
        }
        salePageWrapper?.let { wrapper ->
            wrapper.setUpdated(true)
            basketLayout.addItem(
                wrapper,
                data?.saleProductSkuId ?: 0L,
                data?.qty ?: 0,
                data?.skuProperty ?: "",
                data?.price ?: BigDecimal(0),
                true,
                data?.title ?: "",
                currentTabId,
                data?.limitPerCustomer,
                data?.stockQty,
                data?.salePageType,
                data?.relatedItemGroups?.map {
                    // Each related item keeps its total qty and also gets its qty per main unit by
                    // integer division: 6 related with a main qty of 3 gives 2, and 5 with 2 gives
                    // 2. A null main qty gives 0.
                    RelatedItemGroupEntity(
                        null,
                        it.items?.map { item ->
                            RelatedItem(
                                item.type,
                                item.salePageId,
                                item.qty,
                                item.saleProductSkuId,
                                item.saleProductId,
                                null,
                                data.qty?.let { mainQty -> (item.qty ?: 0) / mainQty } ?: 0
                            )
                        }?.toMutableList(),
                        it.groupTitle
                    )
                },
                object : OnAddItemOverBuyMaxCountListener {
                    override fun onOverBuyMaxCount(maxCount: Int) {
                        showOverBuyToast(maxCount)
                    }
                }
            )
            updateSalePageItem(salePagePosition, currentTabId)
        }
    }

    /**
     * Records the position and tab before launching, because the result handler reads them. Only
     * the sale page id is taken from the wrapper, and a null wrapper launches nothing.
     */
    fun openAddToBasketWeb(
        position: Int,
        salePageWrapper: SalePageWrapper?,
        tagId: String
    ) {
        salePagePosition = position
        currentTabId = tagId
        salePageWrapper?.let {
            val salePageId = it.getSalePageId().toString()
            val addToBasketIntent = Intent(requireActivity(), SalePageBundleWebActivity::class.java)
                .apply {
                    putExtras(SalePageBundleWebArgs(salePageId, "", "addToBasket", "", null).toBundle())
                }
            // The result goes to addToBasketLauncher, which clears shouldRefreshOnResume and calls
            // handleAddToBasketResult when the result is RESULT_OK.
            addToBasketLauncher.launch(addToBasketIntent)

            // 自定義切換動畫
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // On API 34+ the activity-level open transition is set; older releases use the
                // deprecated per-launch override. In both cases the new page enters from the
                // bottom and the current one uses none_anim.
                requireActivity().overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    com.torlanix.module.base.R.anim.enter_bottom,
                    com.torlanix.R.anim.none_anim
                )
            } else {
                @Suppress("DEPRECATION")
                requireActivity().overridePendingTransition(
                    com.torlanix.module.base.R.anim.enter_bottom,
                    com.torlanix.R.anim.none_anim
                )
            }
        }
    }

    /**
     * The empty state set matches every view state, so the app bar is given a 1dp elevation in all
     * states. This runs each time showPromotionTabs is called.
     */
    private fun applyStateAnimator() {
        appBarLayout.stateListAnimator = StateListAnimator().apply {
            addState(
                intArrayOf(),
                ObjectAnimator.ofFloat(
                    view,
                    "elevation",
                    UnitConverter.dpToPx(1f, resources.displayMetrics).toFloat()
                )
            )
        }
    }

    /**
     * Opens the cart extra purchase page for this promotion id.
     */
    private fun openCartExtraPurchase(data: PromotionEngineDetailData) {
        NyRouteDestinations.cartExtraPurchase(CartExtraPurchaseArg(data.promotionId)).navigate(context)
    }

    /**
     * Confirming the restricted-product dialog repeats the detail fetch for the same wrapper and
     * position.
     */
    fun showRestrictedDialog(wrapper: PromotionSalePageWrapper?, position: Int) {
        RestrictedProduct.showRestrictedDialog(requireContext(), { _, _ ->
            presenter.fetchSalePageDetail(wrapper, position)
        })
    }

    /**
     * Removes the line directly from the basket layout without refreshing tabs.
     */
    fun removeBasketItem(
        salePageId: Long,
        skuId: Long,
        relatedItemGroupEntity: List<RelatedItemGroupEntity>?,
        position: Int
    ) {
        basketLayout.removeItem(salePageId, skuId, relatedItemGroupEntity, position)
    }

    /**
     * The detail view lays out the rules. Its registration link opens the registration campaign
     * with "Available".
     */
    fun showPromotionRules(rules: List<String>, bulletedText: Boolean, isShowRegisterMsg: Boolean) {
        detailInfoView.setRules(rules, bulletedText, isShowRegisterMsg) {
            openRegistrationCampaign()
        }
    }

    private fun openRegistrationCampaign() {
        NyRouteDestinations.registrationCampaign(RegistrationCampaignArg("Available")).navigate(context)
    }

    companion object {

        private const val KEY_PROMOTION_ID = "com.torlanix.promotedetail.promotionid"
        private const val KEY_SHOW_SHOPPING_CART = "com.torlanix.promotedetail.isshoppingcart"

        /**
         * Builds the arguments that onCreateView reads back under the same two keys.
         */
        fun createArgument(
            promotionId: Int,
            isShoppingCart: Boolean
        ): Bundle {
            return Bundle().apply {
                putBoolean(KEY_SHOW_SHOPPING_CART, isShoppingCart)
                putInt(KEY_PROMOTION_ID, promotionId)
            }
        }
    }
}
