/*
 * Shows a coupon for in-store use: it reads the route arguments, builds a view model from them,
 * and renders whatever that view model publishes. Data flows from args into the factory, through
 * the view model's observables, and into couponOfflineUseView. Errors are turned into dialogs.
 * Screen brightness is raised while the activity is resumed and restored when it pauses. Leaving
 * the screen after a redeemed coupon routes back to the collected coupon list for that coupon
 * type; otherwise it just finishes.
 */
package com.torlanix.module.coupon.ui.use.offline

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.base.helper.BrightnessHelper
import com.torlanix.base.repo.LastLocationPrefs
import com.torlanix.base.router.RouterUtils
import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.base.router.args.coupon.CouponMainNavigator
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.addEnhancedBackPressedCallback
import com.torlanix.base.utils.bindView
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.service.CouponVerifyException
import com.torlanix.module.coupon.service.couponService
import com.torlanix.module.coupon.ui.use.offline.view.CouponOfflineUseLayout
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.routeargs.argsgen.CouponMainFragmentV2

/**
 * 優惠券使用的畫面
 */
class CouponOfflineUseActivity : NyBaseDrawerActivity(), BrightnessManager {

    /**
     * Resolved from R.id.coupon_offline_use_view, so it is only usable after setContentView in
     * onCreate. Every observer writes into this view.
     */
    val couponOfflineUseView by bindView<CouponOfflineUseLayout>(R.id.coupon_offline_use_view)

    private val brightnessHelper by lazy { BrightnessHelper(this) }

    /**
     * activityInfo and displayData below re-read these args on each access instead of caching
     * them.
     */
    val args: CouponOfflineUseActivityArgs by routeArgs()

    val activityInfo: CouponOfflineUseActivityInfo
        get() = args.activityInfo

    /**
     * Inside observeViewModel's with(viewModel) block, displayData resolves to the view model's
     * observable and not to this property, because the innermost receiver wins.
     */
    val displayData: CouponOfflineUseDisplayData
        get() = args.displayData

    /**
     * The factory runs only when the activity's ViewModelStore has no instance yet. A
     * configuration change therefore reuses the existing view model, and its repo and barcode
     * generator are not rebuilt.
     */
    val viewModel: CouponOfflineUseViewModel by viewModels(
        factoryProducer = {
            CouponOfflineUseVMFactory(
                activityInfo = activityInfo,
                displayData = displayData,
                repo = CouponOfflineUseRepo(
                    couponService = couponService.instance,
                    lastLocationPrefs = LastLocationPrefs(this),
                    context = this,
                ),
                couponBarcodeGenerator = CouponBarcodeGenerator(this),
            )
        }
    )

    /**
     * Called from onPause, so the raised level does not outlive the foreground period.
     */
    override fun restoreBrightness() {
        brightnessHelper.setBrightness(-1.0f)
    }

    override fun setMaxBrightness() {
        brightnessHelper.setBrightness(1.0f)
    }

    /**
     * setContentView must come first, because the back button lookup, the toolbar and
     * couponOfflineUseView all read views from this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.coupon_offline_use_layout)

        // The system back action goes through navigateBackToCouponList, so a redeemed coupon
        // returns to the list instead of simply closing.
        this.addEnhancedBackPressedCallback {
            navigateBackToCouponList()
        }

        findViewById<Button>(R.id.coupon_offline_use_back_button).apply {
            CmsColor.getInstance().applyButtonStyle(this)
            // The toast is shown only for redeemed coupons. The click then dispatches a back press
            // rather than calling finish, so it takes the same route as system back.
            setOnClickListener { v ->
                if (activityInfo.isRedeemed) {
                    ContextUtils.showToast(v.context, getString(R.string.redeem_completed))
                }
                onBackPressedDispatcher.onBackPressed()
            }
        }
        observeViewModel()
        setupToolbar()
    }

    override fun onPause() {
        super.onPause()
        restoreBrightness()
    }

    /**
     * Paired with onPause: maximum brightness applies only while this screen is resumed.
     */
    override fun onResume() {
        super.onResume()
        setMaxBrightness()
    }

    /**
     * Runs on every start, including a return from the background, so coupon data is refetched
     * each time the screen becomes visible.
     */
    override fun onStart() {
        super.onStart()
        viewModel.loadData()
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        displayHomeAsUpEnabled()
        setDisplayShowCustomEnabled(Gravity.CENTER)
    }

    fun observeViewModel() {
        with(viewModel) {
            // isRedeemed comes from the route args, not from the loaded data. A null emission is
            // ignored.
            displayData.observe(this@CouponOfflineUseActivity) { couponOfflineUseData ->
                couponOfflineUseData?.let {
                    animateHideProgressBar()
                    couponOfflineUseView.setData(
                        couponOfflineUseData = it,
                        isRedeemed = this@CouponOfflineUseActivity.activityInfo.isRedeemed
                    )
                }
            }
            verifiedDetail.observe(this@CouponOfflineUseActivity) { verifiedDetail ->
                verifiedDetail?.let {
                    couponOfflineUseView.setCouponVerifiedInfo(it)
                }
            }
            // Unlike the other observers, this passes the value through without a null check.
            barcodes.observe(this@CouponOfflineUseActivity) { barcodes ->
                couponOfflineUseView.setupBarcode(barcodes)
            }
            // Every error code hides the progress bar and shows a dialog. GET_DATA_ERROR offers a
            // retry; the other codes close the screen once the dialog is confirmed.
            verifyError.observe(this@CouponOfflineUseActivity) { exception ->
                exception?.let {
                    animateHideProgressBar()
                    when (it.errorCode) {
                        CouponVerifyException.ErrorCode.GET_DATA_ERROR ->  showDataErrorDialog()
                        CouponVerifyException.ErrorCode.OVER_USE_DATE -> {
                            showErrorDialog(
                                baseContext.getString(R.string.coupon_offline_error_over_use_date_msg)
                            )
                        }
                        CouponVerifyException.ErrorCode.COUPON_TYPE_UNKNOWN -> {
                            showErrorDialog(baseContext.getString(com.torlanix.R.string.coupon_unknown_type_dialog_msg))
                        }
                        CouponVerifyException.ErrorCode.SYSTEM_ERROR,
                        CouponVerifyException.ErrorCode.UNKNOWN -> {
                            showErrorDialog(
                                this@CouponOfflineUseActivity.baseContext.getString(
                                    R.string.coupon_offline_error_system_error_msg
                                )
                            )
                        }
                        // Appends the exception message in parentheses to the generic system-error
                        // text, so the user can see the code the server returned.
                        CouponVerifyException.ErrorCode.UNKNOWN_WITH_DISPLAY_CODE -> {
                            showErrorDialog(
                                this@CouponOfflineUseActivity.baseContext.getString(
                                    R.string.coupon_offline_error_system_error_msg
                                ) + "(${it.message})"
                            )
                        }
                        CouponVerifyException.ErrorCode.ERROR_WITH_SERVER_MESSAGE -> {
                            showErrorDialog(it.message)
                        }
                    }

                }
            }
            // Any status other than Loading hides the bar, so the bar is shown only while loading.
            progressStatus.observe(this@CouponOfflineUseActivity) { progressStatus ->
                when (progressStatus) {
                    ProgressStatus.Loading -> {
                        animateShowProgressBar()
                    }
                    else -> animateHideProgressBar()
                }
            }
        }
    }

    /**
     * The only button finishes the activity, so these errors are terminal for this screen.
     */
    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(this).apply {
            setMessage(message)
            setPositiveButton(com.torlanix.R.string.ok) { _, _ -> finish() }
            show()
        }
    }

    /**
     * Retry calls loadData again; its results arrive through the same observers. Cancel finishes
     * the activity.
     */
    fun showDataErrorDialog() {
        animateHideProgressBar()
        AlertDialog.Builder(this).apply {
            setMessage(R.string.coupon_offline_error_data_error_msg)
            setNegativeButton(com.torlanix.R.string.cancel) {  _, _ -> finish() }
            setPositiveButton(R.string.coupon_common_error_retry) { _, _ -> viewModel.loadData() }
            show()
        }
    }

    /**
     * An unredeemed coupon just closes. A redeemed one opens the collected list tab preset to its
     * coupon type.
     */
    fun navigateBackToCouponList() {
        if (!activityInfo.isRedeemed) {
            finish()
            return
        }

        val couponMainNavigator = CouponMainNavigator(this)
        val routeMeta = when (activityInfo.couponType) {
            CouponType.Discount -> couponMainNavigator.createRouteMeta(
                CouponMainTabEnum.CollectedCouponList,
                CouponType.Discount,
            )
            CouponType.Gift -> couponMainNavigator.createRouteMeta(
                CouponMainTabEnum.CollectedCouponList,
                CouponType.Gift,
            )
            CouponType.Store -> couponMainNavigator.createRouteMeta(
                CouponMainTabEnum.CollectedCouponList,
                CouponType.Store,
            )
            // ECouponCustom uses a different destination and also passes couponId. Discount, Gift
            // and Store share the navigator path and pass only tab and type.
            CouponType.ECouponCustom -> NyRouteDestinations.CouponMainFragmentV2(
                CouponMainActivityV2Arg(
                    initTabType = CouponMainTabEnum.CollectedCouponList,
                    initCouponType = CouponType.ECouponCustom,
                    couponId = activityInfo.couponId,
                )
            )
            else -> null
        }
        // Coupon types not listed above produce null and fall through to finish.
        if (routeMeta != null) {
            RouterUtils.prepareRoute(routeMeta).navigate(this)
            return
        }
        finish()
    }
}
