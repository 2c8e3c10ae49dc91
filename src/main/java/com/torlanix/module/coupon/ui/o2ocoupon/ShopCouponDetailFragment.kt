/*
 * Shows the details of one shop coupon and lets the user take it or move on to using it offline,
 * acting as the View side of ShopCouponDetailContract. onCreate builds the presenter with this
 * fragment, the coupon id from the arguments and the take-direct flag, and onCreateView binds
 * every view the overridden show, hide and bind methods later write to. onResume asks the
 * presenter to load the coupon, so data reaches the screen only through those overridden
 * callbacks. The take button goes through a debounced listener: logged-in users take the coupon
 * through the presenter, while others set take-direct and are sent to login. bindTakeButton picks,
 * from the shop's verification type, whether a click asks for confirmation first or opens the
 * offline-use screen at once.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.menu.menuhelper.ProductMenuClickedListener
import com.torlanix.base.menu.menuhelper.ProductMenuHelper
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.OnDebouncedClickListener
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.base.views.dialog.ErrorDialogFragment
import com.torlanix.base.views.dialog.LoadingDialogFragment
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.CouponVerificationType
import com.torlanix.data.model.php.PhpCouponElement
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType
import com.torlanix.module.coupon.ui.utils.CouponDialogUtils
import com.torlanix.module.coupon.ui.view.ShopCouponDetailBottomButton
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.couponOfflineUseActivity
import com.torlanix.share.ShareableV2
import com.torlanix.theme.AppCompatTintUtil

class ShopCouponDetailFragment : ActionBarFragment(), ShopCouponDetailContract.View {

    companion object {

        /**
         * Puts both values in the arguments bundle; onCreate reads the coupon id back with a
         * default of 0, and reads the take-direct flag from saved state before falling back to
         * these arguments.
         */
        fun newInstance(couponId: Long, isTakeDirect: Boolean): ShopCouponDetailFragment {
            val fragment = ShopCouponDetailFragment()
            val bundle = Bundle().apply {
                putLong(ARG_COUPON_ID, couponId)
                putBoolean(ARG_IS_TAKE_DIRECT, isTakeDirect)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * ARG_IS_TAKE_DIRECT is the key in both the arguments and the saved instance state, so
         * either bundle can supply the flag to onCreate.
         */
        private const val ARG_COUPON_ID = "com.torlanix.coupon.couponId"
        private const val ARG_IS_TAKE_DIRECT = "com.torlanix.coupon.istakedirect"
    }

    /**
     * Assigned in onCreate; any lifecycle or click path that reaches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ShopCouponDetailContract.Presenter

    /**
     * Assigned in onAttach only when the host is a FragmentActivity, and onCreate uses it at once,
     * so the host must be a FragmentActivity.
     */
    private lateinit var attachedActivity: FragmentActivity

    /**
     * Lazy, so one dialog instance is created on first use and the same one is both shown and
     * dismissed.
     */
    private val loadingDialog: LoadingDialogFragment by lazy { createLoadingDialog() }

    /**
     * All of these are bound in onCreateView, so presenter callbacks that touch them must arrive
     * after it.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var couponImg: ImageView
    private lateinit var couponTitle: TextView
    private lateinit var couponVipBadge: TextView
    private lateinit var couponCount: TextView
    private lateinit var explainContent: TextView
    private lateinit var familyDesc: TextView
    private lateinit var collectRangeContent: TextView
    private lateinit var useRangeContent: TextView
    private lateinit var useShopContent: TextView
    private lateinit var commentView: View
    private lateinit var commentContent: TextView
    private lateinit var takeButton: ShopCouponDetailBottomButton

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showFamilyDesc() {
        familyDesc.visibility = View.VISIBLE
    }

    /**
     * A null content falls back to an empty title and image key, and every call also sends a
     * view-item analytics event.
     */
    override fun showCouponInfo(couponItem: PhpCouponItem) {
        couponTitle.text = couponItem.content?.title ?: ""
        ImageLoader.getInstance(attachedActivity).loadImage(couponItem.content?.uuid ?: "", couponImg)
        trackCouponDetail(couponItem)
    }

    override fun showErrorMessage(msg: String) {
        DialogUtils.showAlertDialog(context, null, msg, null, null, "", null, true, null)
    }

    override fun showCouponDetail(couponItem: PhpCouponItem) {
        // The string resource is passed through Html.fromHtml, so it can carry markup around the
        // count; a null count_limit shows as 0.
        couponCount.text = Html.fromHtml(
            getString(
                R.string.coupon_total_count,
                "${couponItem.coupon?.count_limit ?: 0}"
            )
        )
        explainContent.text = couponItem.coupon?.description.orEmpty()
        val startDate = presenter.formatDate(couponItem.start_date)
        val endDate = presenter.formatDate(couponItem.end_date)
        // With formatted dates A and B this gives "A - B"; both dates go through the presenter's
        // formatter.
        collectRangeContent.text = String.format("%1\$s - %2\$s", startDate, endDate)
        useRangeContent.text = getUseRangeText(couponItem.coupon)
        useShopContent.text = couponItem.coupon?.store.orEmpty()

        // A null or empty remark hides the whole comment section; nothing here makes it visible
        // again if a later call has a remark.
        val remark = couponItem.coupon?.remark
        if (!remark.isNullOrEmpty()) {
            commentContent.text = remark
        } else {
            commentView.visibility = View.GONE
        }
    }

    /**
     * The button is rebound before the details are refreshed, and the success toast comes last.
     */
    override fun onCouponReceived(item: PhpCouponItem) {
        bindTakeButton(item)
        showCouponDetail(item)
        ContextUtils.showToast(attachedActivity, getString(R.string.coupon_receive_success))
    }

    override fun bindTakeButton(item: PhpCouponItem) {
        // App-verified coupons ask for confirmation before opening offline use, while POSScan
        // coupons open it directly; both pass the same item to setup.
        when (LegacyCouponVerificationType.from(item.shop.verificationTypeDef)) {
            LegacyCouponVerificationType.App -> takeButton.setup(item) { showUseConfirmDialog(item) }
            LegacyCouponVerificationType.POSScan -> takeButton.setup(item) { openOfflineUse(item) }
        }
    }

    override fun showVipBadge() {
        couponVipBadge.visibility = View.VISIBLE
        couponVipBadge.setText(R.string.coupon_vip_badge_text)

        // The 2dp corner radius and 32 by 19 dp size go through the activity's display metrics, so
        // the badge scales with screen density.
        val shapeDrawable = GradientDrawable().apply {
            cornerRadius = UnitConverter.dpToPx(2f, attachedActivity.resources.displayMetrics).toFloat()
            val width = UnitConverter.dpToPx(32f, attachedActivity.resources.displayMetrics)
            val height = UnitConverter.dpToPx(19f, attachedActivity.resources.displayMetrics)
            setSize(width, height)
        }
        couponVipBadge.background = shapeDrawable
        // Text and background are tinted with CMS theme colours instead of fixed resources.
        AppCompatTintUtil.setTextColors(
            couponVipBadge,
            CmsColor.getInstance().getThemeTextColor(),
            CmsColor.getInstance().getThemeTextColor()
        )
        AppCompatTintUtil.setBackgroundTint(
            couponVipBadge,
            CmsColor.getInstance().getThemeBackgroundColor()
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setActionBarTitle(R.string.coupon_detail_title)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            attachedActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Without arguments the id is 0. After recreation, saved state wins over the arguments, so
        // a take-direct flag set before going to login survives; a bundle without the key yields
        // false.
        val couponId = arguments?.getLong(ARG_COUPON_ID) ?: 0L
        val repo = ShopCouponDetailRepoImp(attachedActivity)
        presenter = ShopCouponDetailPresenter(this, repo, couponId)
        presenter.setTakeDirect((savedInstanceState ?: arguments)?.getBoolean(ARG_IS_TAKE_DIRECT) ?: false)
    }

    /**
     * ProductMenuHelper adds the menu items and forwards only the share click to this listener.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        ProductMenuHelper(
            attachedActivity,
            menu,
            object : ProductMenuClickedListener {
                override fun onShareClick() {
                    // Sharing does nothing until the presenter has a loaded coupon.
                    val couponDetail = presenter.getCouponItem() ?: return
                    // Two analytics events, a GA share event and a click event, are sent before
                    // the share itself, both keyed by the content id.
                    AnalyticsManager.getInstance().sendGaEvent(
                        getString(com.torlanix.module.base.R.string.ga_category_share_coupon),
                        getString(com.torlanix.module.base.R.string.ga_action_share),
                        couponDetail.content.id.toString()
                    )
                    AnalyticsManager.getInstance().trackClickEvent(
                        resources.getString(com.torlanix.module.base.R.string.fa_share_button),
                        null,
                        null,
                        resources.getString(com.torlanix.module.base.R.string.fa_coupon_detail),
                        couponDetail.content.id.toString(),
                        null
                    )

                    // The shareable builds the description and link text from the shop title,
                    // coupon name and content id; the presenter performs the share with them.
                    val shareable =
                        ShareableV2.CouponShareable(
                            context,
                            couponDetail.shop.title,
                            couponDetail.coupon.name,
                            couponDetail.content.id
                        )

                    presenter.shareCoupon(
                        attachedActivity,
                        shareable.createDescription(),
                        shareable.createLink(),
                        couponDetail.content.id
                    )
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(com.torlanix.module.coupon.R.layout.shop_coupon_detail_fragment, container, false)
        progressBar = view.findViewById(com.torlanix.module.coupon.R.id.coupon_progressbar)
        couponImg = view.findViewById(com.torlanix.module.coupon.R.id.id_img_coupon_pic)
        couponTitle = view.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_detail_titlebar)
        couponVipBadge = view.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_vip)
        couponCount = view.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_count)

        // Each included section reuses the same title and content ids, so every lookup is scoped
        // to that section's root view to get the right pair.
        val explain = view.findViewById<View>(com.torlanix.module.coupon.R.id.id_inc_coupon_detail_item_explain)
        val explainTitle = explain.findViewById<TextView>(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_title)
        explainContent = explain.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_content)
        familyDesc = explain.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_family)

        val collect = view.findViewById<View>(com.torlanix.module.coupon.R.id.id_inc_coupon_detail_item_collect)
        val collectTitle = collect.findViewById<TextView>(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_title)
        collectRangeContent = collect.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_content)

        val use = view.findViewById<View>(com.torlanix.module.coupon.R.id.id_inc_coupon_detail_item_expire)
        val useTitle = use.findViewById<TextView>(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_title)
        useRangeContent = use.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_content)

        val store = view.findViewById<View>(com.torlanix.module.coupon.R.id.id_inc_coupon_detail_item_branch_store)
        val storeTitle = store.findViewById<TextView>(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_title)
        useShopContent = store.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_content)

        commentView = view.findViewById(com.torlanix.module.coupon.R.id.id_inc_coupon_detail_item_comment)
        val commentTitle = commentView.findViewById<TextView>(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_title)
        commentContent = commentView.findViewById(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_content)

        // The attention section is static: its title and content come only from string resources
        // set below.
        val attention = view.findViewById<View>(com.torlanix.module.coupon.R.id.id_inc_coupon_detail_item_attention)
        val attentionTitle = attention.findViewById<TextView>(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_title)
        val attentionContent = attention.findViewById<TextView>(com.torlanix.module.coupon.R.id.id_tv_coupon_item_description_content)

        takeButton = view.findViewById(com.torlanix.module.coupon.R.id.coupon_detail_status_btn)

        // Titles are set here once; the content fields are filled later by presenter callbacks.
        explainTitle.text = getString(R.string.coupon_explain)
        collectTitle.text = getString(com.torlanix.module.coupon.R.string.detail_item_title_take_period)
        useTitle.text = getString(com.torlanix.module.coupon.R.string.detail_item_title_use_period)
        storeTitle.text = getString(R.string.coupon_branch_store)
        commentTitle.text = getString(R.string.coupon_comment)
        attentionTitle.text = getString(R.string.coupon_warning)
        attentionContent.text = getString(R.string.coupon_warning_content)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is released when the views go, since its callbacks would otherwise reach
        // views that no longer exist.
        presenter.clear()
    }

    override fun onResume() {
        super.onResume()
        // The coupon is reloaded on every resume, including coming back from login or the
        // offline-use screen.
        presenter.loadCoupon()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the presenter's current flag under the same key onCreate reads on recreation.
        outState.putBoolean(ARG_IS_TAKE_DIRECT, presenter.isTakeDirect())
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        sendGaScreenName(getString(com.torlanix.module.base.R.string.ga_screen_name_coupon_detail))
    }

    override fun showTakenOverDialog() {
        // Confirming the dialog leaves this screen through the activity's back handling.
        ErrorDialogFragment.ErrorDialogFragmentBuilder(attachedActivity)
            .setTitle(R.string.coupon_taked_over_dialog_title)
            .setOnConfirmClickListener { _, _ ->
                attachedActivity.onBackPressed()
            }
            .show()
    }

    override fun showLoading() {
        // Uses the parent fragment manager with an empty tag; it relies on the lazy instance being
        // the one hideLoading dismisses.
        loadingDialog.show(parentFragmentManager, "")
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun hideCouponCount() {
        couponCount.visibility = View.GONE
    }

    override fun showCouponTaken() {
        takeButton.showTaken()
    }

    override fun disableTakeButton() {
        takeButton.disable()
    }

    override fun updateTakeButtonState() {
        takeButton.updateState()
    }

    private fun showUseConfirmDialog(item: PhpCouponItem) {
        // With no context attached, no dialog appears and offline use is not opened.
        context?.let {
            val dialog = CouponDialogUtils()
            val msg = getString(R.string.coupon_detail_dialog_confirm_use_msg)
            dialog.showConfirmDialog(it, msg, null) {
                openOfflineUse(item)
            }
        }
    }

    private fun openOfflineUse(clickedItem: PhpCouponItem) {
        // The coupon id comes from the presenter, not the clicked item; a null user_coupon_id
        // becomes 0.
        val couponId: Long = presenter.getCouponId()
        val userCouponId: Long = clickedItem.coupon.user_coupon_id ?: 0L
        // The type is always Store for this screen, while the verification type is converted from
        // the same shop field bindTakeButton uses.
        val couponType: CouponType = CouponType.Store
        val verificationType: CouponVerificationType = CouponVerificationType.from(clickedItem.shop.verificationTypeDef)
        val info = CouponOfflineUseActivityInfo(
            couponId,
            userCouponId,
            couponType,
            null,
            verificationType,
            false
        )

        // Display data is built from the clicked item and bundled with the info into the route
        // arguments for the offline-use activity.
        val data = CouponOfflineUseDisplayData.fromShopCoupon(requireContext(), clickedItem)
        val args = CouponOfflineUseActivityArgs(info, data)
        NyRouteDestinations.couponOfflineUseActivity(args).navigate(context)
    }

    private fun getUseRangeText(item: PhpCouponElement): String {
        // Picks the text by display type. For example, ByDurationDateNotNow with
        // useAfterDayIncluded 3 and use_duration 7 fills the resource's two placeholders with "3"
        // then "7". Any other type gives an empty string.
        when (item.useRangeDisplayType) {
            PhpCouponElement.UseRangeDisplayType.ByCouponStartEndDate -> {
                val startDate = presenter.formatDate(item.use_start_date)
                val endDate = presenter.formatDate(item.use_end_date)
                return String.format("%s - %s", startDate, endDate)
            }
            PhpCouponElement.UseRangeDisplayType.ByDurationDateNow -> {
                return String.format(
                    getString(com.torlanix.module.coupon.R.string.coupon_detail_usingtime_now),
                    item.use_duration.toString()
                )
            }
            PhpCouponElement.UseRangeDisplayType.ByDurationDateNotNow -> {
                return String.format(
                    getString(com.torlanix.module.coupon.R.string.coupon_detail_usingtime_not_now),
                    item.useAfterDayIncluded.toString(),
                    item.use_duration.toString()
                )
            }
            else -> return ""
        }
    }

    override fun setTakeButtonListener() {
        // Repeat clicks within the debounce interval of 1000 are ignored, so a double tap cannot
        // take the coupon twice.
        val debouncedClickListener = object : OnDebouncedClickListener(1000) {
            override fun onDebouncedClick(view: View) {
                if (presenter.isLoggedIn()) {
                    // A logged-in user with no loaded coupon gets no action.
                    val detail: PhpCouponItem = presenter.getCouponItem() ?: return
                    presenter.takeCoupon(detail)
                } else {
                    // Take the coupon directly once the user comes back from the login flow
                    presenter.setTakeDirect(true)
                    NyRouteDestinations.toLogin().navigate(activity)
                }
            }
        }
        takeButton.setOnTakeClickListener(debouncedClickListener)
    }

    private fun trackCouponDetail(couponItem: PhpCouponItem) {
        // The item name falls back to an empty string, and the id reported is the presenter's
        // coupon id.
        AnalyticsManager.getInstance().trackViewItem(
            getString(com.torlanix.module.base.R.string.fa_coupon_detail),
            couponItem.content?.title ?: "",
            presenter.getCouponId().toString()
        )
    }

    private fun createLoadingDialog(): LoadingDialogFragment {
        return LoadingDialogFragment()
    }
}
