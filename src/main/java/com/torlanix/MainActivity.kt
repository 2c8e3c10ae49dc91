/*
 * Hosts the app's main screen and sequences the popups shown on it at startup and on each resume.
 * onCreate picks one of three home layouts and then always runs setupInitProcess: the DesignCloud
 * page drawn natively in Compose, the same page inside a web view, or the classic toolbar layout
 * holding ShopMainFragmentV2. Startup and onResume fire checks for shop status, announcements,
 * theme ads, VIP settings, referral code, member tier, widget intent and promotion. Their
 * callbacks report to one MainActivityActionController through setXxxChecked, addAction and
 * runActions. The controller's LiveData events, observed in observeViewModels, reach the show
 * handlers here, and most of them report back through onActionFinished when their dialog or flow
 * ends.
 */
package com.torlanix

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.designcloud.app.androiduicore.presentation.DCAppViewModel
import com.designcloud.app.androiduicore.presentation.dcViewModels
import com.designcloud.app.morpheus.DesignCloudApp
import com.designcloud.app.morpheus.logger.DCLogger
import com.designcloud.app.morpheus.logger.LogLevel
import com.designcloud.app.morpheus.platformevent.actions.app.ShowMemberCardPopupAction
import com.designcloud.app.morpheus.platformevent.actions.app.ShowWalletAction
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.torlanix.activity.RetrofitActivity
import com.torlanix.ads.CmsThemeAdInfo
import com.torlanix.ads.floatingad.FloatingAdViewModel
import com.torlanix.ads.floatingad.FloatingAdViewModelFactory
import com.torlanix.ads.google.data.GoogleAdLoadingStatus
import com.torlanix.ads.google.image.NyGoogleAdNativeFormatImageView
import com.torlanix.ads.popupad.GoogleAdManagerPopupAd
import com.torlanix.ads.popupad.ImagePopupAd
import com.torlanix.ads.popupad.PopupAd
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.announcement.AnnouncementHelper
import com.torlanix.announcement.AnnouncementSharedPreferencesHelper
import com.torlanix.announcement.ForceLogoutHelper
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.base.backpressed.EnhancedBackPressedCallback
import com.torlanix.base.config.data.EmployeeReferralCodeInfo
import com.torlanix.base.config.data.LineFrInfo
import com.torlanix.base.deferredEvent.DeferredEventService
import com.torlanix.base.deferredEvent.Event
import com.torlanix.base.helper.CensorHelper
import com.torlanix.base.helper.PermissionHelperV2
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.menu.EmptyMenuHelper
import com.torlanix.base.menu.IMenuHelper
import com.torlanix.base.modulecontract.ModuleProvider
import com.torlanix.base.repo.sharedprefs.PopupAdPrefs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.router.args.MemberLevelWebFragmentArgs
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.base.screenshotdetect.OnBtnClickListener
import com.torlanix.base.screenshotdetect.ScreenshotDetector
import com.torlanix.base.screenshotdetect.ScreenshotRequestDialog
import com.torlanix.base.utils.BackPressedHandler
import com.torlanix.base.utils.DownloadController
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.utils.ThirdPartyUtils
import com.torlanix.base.utils.addEnhancedBackPressedCallback
import com.torlanix.base.utils.datetimeformatter.TimeUtils
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.cms.views.membercard.CmsMemberCardViewModel
import com.torlanix.core.design.cloud.DesignCloudAppProvider
import com.torlanix.core.design.cloud.DesignCloudUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.model.memberzone.VIPMemberDisplaySettingsData
import com.torlanix.core.shared.preferences.DesignCloudDebugPrefs
import com.torlanix.core.shared.preferences.TorlaNixCookieStore
import com.torlanix.core.shared.preferences.TorlaNixSharedPrefs
import com.torlanix.core.web.core.NyWebController
import com.torlanix.cpdl.CpdlInstallReferrerReceiver
import com.torlanix.data.bffmodel.mainactivity.AnnouncementWrapper
import com.torlanix.data.bffmodel.mainactivity.AppInfo
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.membertierevent.MemberTierEvent
import com.torlanix.data.model.referee.RefereeRegisterType
import com.torlanix.data.model.shopapp.ShopStaticSettingByGroupNameKeyResponse
import com.torlanix.data.model.shopapp.ShopStatus
import com.torlanix.designcloud.DesignCloudDebugDialog
import com.torlanix.designcloud.ui.DesignCloudMainPage
import com.torlanix.ecoupon.helper.PromotionCheckResult
import com.torlanix.ecoupon.helper.PromotionChecker
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.ecoupon.helper.ShopHomePresentDialog
import com.torlanix.floatingtoolbox.util.ScrollDetector
import com.torlanix.floatingtoolbox.view.FloatingToolbox
import com.torlanix.floatingtoolbox.view.OnScrollToTopListener
import com.torlanix.mainactivity.MainActivityActionController
import com.torlanix.mainactivity.MainActivityActionController.MainPageActionType
import com.torlanix.mainactivity.MainActivityRepo
import com.torlanix.mainactivity.MainActivityViewModel
import com.torlanix.mainactivity.MainActivityViewModelFactory
import com.torlanix.membertierevent.MemberTierEventDialog
import com.torlanix.memberzone.GenerateBarCodeHelper
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.service.UrlDeterminerRegistry
import com.torlanix.postnotification.PostNotificationDialog
import com.torlanix.postnotification.PostNotificationMode
import com.torlanix.referee.RefereeInsertWrapper
import com.torlanix.routeargs.argsgen.MemberLevelWebFragmentEntryObj
import com.torlanix.settings.NySetting
import com.torlanix.shopapp.ShopMainFragmentV2
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.streaming.PipManager
import com.torlanix.theme.setThemeContent
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.DoNothingIntentUrlHandler
import com.torlanix.utils.WidgetAction
import com.torlanix.wallet.WalletIntentUrlHandler
import com.torlanix.wallet.WalletLauncher
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.wallet.WalletLauncherStore
import com.torlanix.wallet.WalletPageType
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.createWebController
import com.torlanix.web.nywebview.back.WebViewBackHandler
import com.torlanix.web.nywebview.designcloud.DCWebViewUtils
import com.torlanix.web.nywebview.designcloud.LegacyDcWebView
import com.payments91app.sdk.wallet.StoredValueIdType
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

class MainActivity : RetrofitActivity(), MainPageActionControlListener {

    companion object

    /**
     * Assigned first thing in onCreate and then read by setupInitProcess, the permission checks
     * and the save helpers, so none of them may run before onCreate.
     */
    private lateinit var prefs: TorlaNixSharedPrefs
    private lateinit var permissionHelper: PermissionHelperV2
    /**
     * Stays null until onCreateOptionsMenu runs, so the refresh in onResume is skipped through the
     * null-safe call until a menu exists.
     */
    private var menuHelper: IMenuHelper? = null
    /**
     * Guard for initModuleOnce. It is set before the init call, so the app init module is asked at
     * most once per activity instance, even when that call throws.
     */
    private var moduleInitialized = false
    /**
     * True while the force-login popup is queued or on screen. onResume reads it to choose between
     * queuing the popup, running the cookie and promotion path, or only marking the promotion
     * check done. onForceLoginDialogDismissed clears it.
     */
    private var forceLoginShown = false
    private var announcementHelper: AnnouncementHelper? = null
    private var forceLogoutHelper: ForceLogoutHelper? = null
    private var popupAd: PopupAd? = null
    /**
     * In-memory copy of the persisted screenshot-detection request flag. loadVipMemberSettings
     * reloads it from prefs, and onScreenshotDetectionEvent sets it before showing the dialog, so
     * the dialog appears once per launch at most.
     */
    private var screenshotDetectPermissionRequested = false
    /**
     * In-memory copy of the persisted notification request flag. checkNotificationPermission
     * reloads it on every resume, and onNotificationPermissionEvent sets it so the request dialog
     * is not shown twice.
     */
    private var postNotificationPermissionRequested = false
    private val backPressHelper = BackPressHelper()
    /**
     * Every caller goes through this getter, so the controller, with its check flags and action
     * queue, is created on first use and shared by all of them.
     */
    private fun getActionController(): MainActivityActionController = actionControllerLazy.value

    //region lazily created objects
    private val actionControllerLazy: Lazy<MainActivityActionController> = lazy {
        createActionController()
    }
    private val appStatusCheckerLazy: Lazy<AppStatusChecker> = lazy {
        createAppStatusChecker(this)
    }
    private fun getAppStatusChecker(): AppStatusChecker = appStatusCheckerLazy.value

    private val promotionCheckerLazy: Lazy<PromotionChecker> = lazy {
        createPromotionChecker(this)
    }
    private fun getPromotionChecker(): PromotionChecker = promotionCheckerLazy.value

    /**
     * True only until the end of the first onResume. Later resumes reset the action controller and
     * skip the force-login popup branch.
     */
    private var isFirstResume = true
    private val mainActivityRepoLazy: Lazy<MainActivityRepo> = lazy {
        createMainActivityRepo(this)
    }
    private fun getMainActivityRepo(): MainActivityRepo = mainActivityRepoLazy.value

    /**
     * Built with the activity at construction time. walletLauncherLazy reads its launcher on first
     * use, and setupInitProcess and both DesignCloud pages share that one launcher.
     */
    private val walletLauncherStore: WalletLauncherStore = WalletLauncherActivityStore(this)
    private val walletLauncherLazy: Lazy<WalletLauncher> = lazy {
        walletLauncherStore.launcher
    }

    /**
     * Activity-scoped view model from the androidx viewModels delegate. observeViewModels listens
     * to its stored-value card event to open the wallet.
     */
    private val memberCardViewModelLazy: Lazy<CmsMemberCardViewModel> = viewModels()
    private fun getMemberCardViewModel(): CmsMemberCardViewModel = memberCardViewModelLazy.value

    private val floatingAdViewModelLazy: Lazy<FloatingAdViewModel> = lazy {
        createFloatingAdViewModel(this)
    }

    private fun getFloatingAdViewModel(): FloatingAdViewModel = floatingAdViewModelLazy.value

    private val mainActivityViewModelLazy: Lazy<MainActivityViewModel> = lazy {
        createMainActivityViewModel(this)
    }

    private fun getMainActivityViewModel(): MainActivityViewModel = mainActivityViewModelLazy.value

    private val webControllerLazy: Lazy<NyWebController> = lazy {
        createWebController(this)
    }

    private fun getWebController(): NyWebController = webControllerLazy.value

    //endregion

    //region DC start
    private val webViewBackHandler: WebViewBackHandler = WebViewBackHandler(
        getWebController(),
        onBackPressedDispatcher,
    )

    /**
     * Shared by both DesignCloud pages and onMemberCardAction. A member-card tap made while logged
     * out posts an event here so the barcode can be shown after login.
     */
    private val deferredEventService: DeferredEventService = DeferredEventService()

    /**
     * Set by whichever DesignCloud page is opened. The native page's scroll manager feeds it
     * scroll offsets through the null-safe call, so scrolls before it exists are dropped.
     */
    private var scrollDetector: ScrollDetector? = null
    private var showWalletAction: ShowWalletAction? = null
    private var showMemberCardPopupAction: ShowMemberCardPopupAction? = null

    private fun getWalletLauncher(): WalletLauncher = walletLauncherLazy.value

    /**
     * Creates the wallet and member-card actions and registers them with the DesignCloud platform
     * event center. The instances are kept in fields so unregisterPlatformActions can remove those
     * exact objects in onDestroy.
     */
    private fun registerPlatformActions(context: Context) {
        val walletAction = ShowWalletAction { cardId ->
            openMembershipCardWallet(this, cardId)
        }
        showWalletAction = walletAction
        DesignCloudAppProvider.getInstance().designCloudApp.platformEventCenter.registerAction(walletAction)

        val memberCardPopupAction = ShowMemberCardPopupAction { cardId ->
            onMemberCardAction(context, this, cardId)
        }
        showMemberCardPopupAction = memberCardPopupAction
        DesignCloudAppProvider.getInstance().designCloudApp.platformEventCenter.registerAction(memberCardPopupAction)
    }

    /**
     * Only the native DesignCloud path registers actions. On the web view and classic paths both
     * fields stay null, and the let blocks do nothing.
     */
    private fun unregisterPlatformActions() {
        showWalletAction?.let {
            DesignCloudAppProvider.getInstance().designCloudApp.platformEventCenter.unregisterAction(it)
        }

        showMemberCardPopupAction?.let {
            DesignCloudAppProvider.getInstance().designCloudApp.platformEventCenter.unregisterAction(it)
        }
    }

    private fun setScreenshotDetectPermissionRequested(screenshotDetectPermissionRequested: Boolean) {
        this.screenshotDetectPermissionRequested = screenshotDetectPermissionRequested
    }

    // DesignCloud Native
    private fun openNativeDcHomePage(designCloudApp: DesignCloudApp, path: String) {
        // Scaffold content is cleared only when this activity is the root of its task.
        if (isTaskRoot) {
            designCloudApp.appGlobal.cleanScaffoldBody()
        }

        // The activity is passed as the context, which onMemberCardAction later casts to
        // FragmentActivity to show the barcode.
        registerPlatformActions(this)

        // The view model is keyed to the DesignCloud app and the home page path, and it drives the
        // DesignCloudMainPage composed below.
        val viewModel: DCAppViewModel = dcViewModels(designCloudApp, path)
        // Forwards each page scroll value to the scroll detector, which was built around the
        // floating toolbox later in this method.
        viewModel.setPageScrollManager {
            scrollDetector?.onScroll(it.value)
        }

        val floatingToolbox = FloatingToolbox(this)
        with(floatingToolbox.context) {
            // The hidden long-press that opens DesignCloudDebugDialog is attached only while the
            // debug tool pref is enabled.
            if (DesignCloudDebugPrefs(this).isDebugToolEnabled()) {
                floatingToolbox.setHiddenLongClickListener {
                    DesignCloudDebugDialog(this).show()
                }
            }
        }
        // The toolbox's scroll-to-top button scrolls the native page through the view model. The
        // web view variant uses the web controller for this.
        floatingToolbox.setOnScrollToTopListener(
            object : OnScrollToTopListener {
                override fun onScrollToTop() {
                    viewModel.goTop()
                }
            },
        )

        scrollDetector = ScrollDetector(floatingToolbox)

        floatingToolbox.setChatBubbleHintEnable(true)

        // The back lambda hands back presses to the dispatcher, so handleBackPressedCallback still
        // applies. The page gets initModuleOnce as a reference, so it can start module init at its
        // own time.
        setThemeContent {
            DesignCloudMainPage(
                getWalletLauncher(),
                viewModel,
                floatingToolbox,
                deferredEventService,
                {
                    onBackPressedDispatcher.onBackPressed()
                },
                ::initModuleOnce,
            )
            // A Unit key makes this run once, on first composition, so actions queued during
            // setupInitProcess get a chance to run once the page is shown.
            LaunchedEffect(Unit) {
                getActionController().runActions()
            }
        }
    }

    // DesignCloud
    private fun openDcHomePageViaWebView(designCloudApp: DesignCloudApp, path: String) {
        // The page path is appended to the current domain as is, with no separator added between
        // them.
        val url = "https://${designCloudApp.appGlobal.currentDomain}${path}"

        // Set the web view cookie.
        val webViewCookieProcessor = WebViewCookieProcessor()

        // Set and activate the toolbox.
        val floatingToolbox = FloatingToolbox(this)

        // Scroll-to-top on this page goes to the web controller, so it acts on the web view's
        // content.
        floatingToolbox.setOnScrollToTopListener(
            object : OnScrollToTopListener {
                override fun onScrollToTop() {
                    getWebController().goTop()
                }
            },
        )
        scrollDetector = ScrollDetector(floatingToolbox)

        // The first lambda runs when the web view is ready. It wires the web view back handler and
        // then loads the url. The second lambda passes back presses on to the dispatcher.
        setThemeContent {
            LegacyDcWebView(
                deferredEventService,
                getWebController(),
                true,
                getWalletLauncher(),
                webViewCookieProcessor,
                floatingToolbox,
                {
                    // The back handler's callback is added to the dispatcher only at this point,
                    // so web back navigation takes over just after the web view has been set up.
                    val webController = getWebController()
                    webViewBackHandler.setOnBackListener { webController.goBack() }
                    onBackPressedDispatcher.addCallback(webViewBackHandler.callback)
                    DCWebViewUtils.launchWebView(
                        this@MainActivity,
                        getWebController(),
                        webViewCookieProcessor,
                        url,
                        getWalletLauncher(),
                        deferredEventService,
                    )
                },
                {
                    onBackPressedDispatcher.onBackPressed()
                },
            )
            // Runs queued actions once on first composition, as the native page does.
            LaunchedEffect(Unit) {
                getActionController().runActions()
            }

            // Restart the effect whenever the web view navigates to another url
            val webViewUrl by getWebController().webViewUrl.observeAsState("")
            // The initial empty url is skipped, so actions are rerun only after the web view has
            // reported a real page url.
            LaunchedEffect(webViewUrl) {
                if (webViewUrl.isNotEmpty()) {
                    getActionController().runActions()
                }
            }
        }
    }
    //endregion DC end

    override fun getToolbarElevation(): Elevation {
        return Elevation.LevelZero
    }

    /**
     * Prefs and the permission helper are created before any branch, because setupInitProcess and
     * later callbacks read them on all three layout paths.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = TorlaNixSharedPrefs(this)
        permissionHelper = PermissionHelperV2(RxPermissions(this))
        addEnhancedBackPressedCallback(::handleBackPressedCallback)

        val designCloudAppProvider = DesignCloudAppProvider.getInstance()
        val dcInitInfo = designCloudAppProvider.dcInitInfo
        val path = dcInitInfo?.homePageMeta?.homePagePath

        // DesignCloud is used only when its init info says it is available and the home page path
        // is not blank. Otherwise the classic layout is built further down.
        if (dcInitInfo?.isAvailable == true && !path.isNullOrBlank()) {
            // NyConfigV2.designCloudOpenMode must equal an OpenMode constant name, because the
            // enum's valueOf throws IllegalArgumentException for any other string.
            val designCloudApp = designCloudAppProvider.designCloudApp

            // the debug open mode decides how the DesignCloud home page is opened
            when (DesignCloudDebugPrefs.OpenMode.valueOf(NyConfigV2.designCloudOpenMode)) {
                DesignCloudDebugPrefs.OpenMode.WEBVIEW -> openDcHomePageViaWebView(designCloudApp, path)
                DesignCloudDebugPrefs.OpenMode.NATIVE -> openNativeDcHomePage(designCloudApp, path)
                DesignCloudDebugPrefs.OpenMode.DEFAULT -> {
                    // check DesignCloud Force WebView List
                    val forceWebViewList = NyConfigV2.appSettings.dcForceWebViewList
                    // In the default mode, shouldForceWebViewMode decides from the app version,
                    // the path and the configured force list. A true result uses the web view, and
                    // anything else uses the native page.
                    if (DesignCloudUtils.shouldForceWebViewMode(
                            designCloudApp,
                            NyConfigV2.appVersionName,
                            path,
                            forceWebViewList,
                        )
                    ) {
                        openDcHomePageViaWebView(designCloudApp, path)
                    } else {
                        // Use DC Native to launch DesignCloud main page.
                        openNativeDcHomePage(designCloudApp, path)
                    }
                }
            }

            // Passing true tells setupInitProcess not to add ShopMainFragmentV2, because Compose
            // content already fills the screen. The return skips the classic setup.
            setupInitProcess(savedInstanceState, true)
            return
        }

        // Two gates decide whether this line is logged: DCLogger's threshold has to allow Debug,
        // and then Kermit's minSeverity has to allow the mapped severity.
        val logLevel = LogLevel.Debug
        if (DCLogger._logLevelThreshold.value <= logLevel.value) {
            val message = "DesignCloud is unavailable cause dcInitInfo = $dcInitInfo"
            val severity = when (logLevel) {
                LogLevel.Verbose -> Severity.Verbose
                LogLevel.Debug -> Severity.Debug
                LogLevel.Info -> Severity.Info
                LogLevel.Warn -> Severity.Warn
                LogLevel.Error -> Severity.Error
                else -> null
            }
            if (severity != null && Logger.config.minSeverity <= severity) {
                Logger.processLog(severity, Logger.tag, null, message)
            }
        }
        // Classic home. The layout supplies the toolbar, the content_frame for ShopMainFragmentV2
        // and the floating_ad view that observeViewModels looks up.
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = bindView(R.id.activity_main_toolbar)
        // The start insets are zeroed and the end inset is kept, so toolbar content starts at the
        // left edge.
        toolbar.setContentInsetStartWithNavigation(0)
        toolbar.setContentInsetsRelative(0, toolbar.contentInsetEnd)
        setSupportActionBar(toolbar)

        setupInitProcess(savedInstanceState, false)
    }

    private fun reportInstallReferrer() {
        CpdlInstallReferrerReceiver(this).start()
    }

    /**
     * Prefers the installed package's versionName. It falls back to the configured name when the
     * package lookup fails or versionName is null.
     */
    private fun getAppVersionName(): String {
        val appVerName = NyConfigV2.appVersionName
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version: String? = pInfo.versionName
            if (version != null) {
                return version
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return appVerName
    }

    private fun setLoadingState(activity: MainActivity, isLoading: Boolean) {
        if (isLoading) {
            activity.showLoadingDialog()
        } else {
            activity.hideLoadingDialog()
        }
    }

    /**
     * Shared second stage of onCreate for every layout. isDesignCloudEnable only controls whether
     * ShopMainFragmentV2 is added.
     */
    private fun setupInitProcess(savedInstanceState: Bundle?, isDesignCloudEnable: Boolean) {
        // The flag is saved before the referrer receiver starts, so the report is attempted once
        // per install, even if that attempt fails.
        if (!prefs.isInstallReferrerReported) {
            prefs.saveInstallReferrerReported(true)

            reportInstallReferrer()
        }

        // Observers are attached before the first runActions call in handleWidgetIntent, so
        // controller events fired from here on reach their handlers.
        observeViewModels()
        handleWidgetIntent()

        AnalyticsManager.getInstance().sendAppOpenEvent()

        // A null savedInstanceState means a fresh launch and not a recreation, so intent targets,
        // the wallet tab and the referral check run only once per real launch.
        if (null == savedInstanceState) {
            val doNothingIntentUrlHandler = DoNothingIntentUrlHandler()

            val walletIntentUrlHandler = WalletIntentUrlHandler(getWalletLauncher())
            NyBottomNavigationViewUtils.initWalletTabIfExists(
                this@MainActivity,
                getWalletLauncher(),
            )
            val targetHelper = IntentTargetHelperV2(WeakReference(this))
            // handleIntent reports whether the intent led to a dialog. setupInitProcess uses that
            // result below to skip the referral-code binding.
            val isShowDialog = targetHelper.handleIntent(intent, doNothingIntentUrlHandler, walletIntentUrlHandler)

            // Wallet loading toggles the activity's loading dialog through setLoadingState.
            getWalletLauncher().setLoadingListener { isLoading ->
                setLoadingState(this@MainActivity, isLoading)
            }

            checkPromotionPrefs()

            // When another activity sits below this one, the activity finishes here. The return
            // also skips every later step of setupInitProcess.
            if (!isTaskRoot) {
                finish()
                return
            }

            if (!isDesignCloudEnable) {
                showShopMainFragment()
            }

            // When the intent already showed a dialog, the referral check is marked done without
            // binding. Otherwise checkEmployeeReferralCode marks it done itself.
            if (isShowDialog) {
                getActionController().setEmployeeReferralCodeChecked(true)
                getActionController().runActions()
            } else {
                checkEmployeeReferralCode()
            }
        }

        ShoppingCartCountHelper.refreshCount(null)

        val versionNameStr = getAppVersionName()

        // Notification profiles are synced only once a device id exists. lastUpgradedAppVersion
        // records the versionCode for which the sync last succeeded, and 0 means none has been
        // recorded yet.
        if (IdManager.hasDeviceId()) {
            val lastUpgradedAppVersion = prefs.getInt("lastUpgradedAppVersion", 0)
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                val versionCode: Int = pInfo.versionCode

                // Example: with a stored value of 121 and an installed versionCode of 121, the
                // value is just written again and no request is made. With 120 and 121, or with 0,
                // the profile is fetched and uploaded.
                if (lastUpgradedAppVersion > 0 && lastUpgradedAppVersion >= versionCode) {
                    val editor = prefs.edit()
                    editor.putInt("lastUpgradedAppVersion", versionCode)
                    editor.apply()
                } else {
                    retainDisposable(
                        TorlaNixApiClientV2
                            .getNotifyProfile(IdManager.getDeviceId())
                            .flatMap { profileReturnCode ->
                                // Without a recorded version, turn every app push profile on
                                // before uploading it to the server.
                                if (lastUpgradedAppVersion <= 0) {
                                    for (profile in profileReturnCode.Data.APPPushProfileList) {
                                        profile.switchValue = true
                                    }
                                }

                                TorlaNixApiClientV2.updateNotifyProfile(profileReturnCode)
                            }
                            .subscribeWith(
                                object : NySubscriber<ReturnCode>() {
                                    // The versionCode is stored only after updateNotifyProfile
                                    // emits a result, so a failed upload is tried again on the
                                    // next launch.
                                    override fun onNext(returnCode: ReturnCode) {
                                        val editor = prefs.edit()
                                        editor.putInt("lastUpgradedAppVersion", versionCode)
                                        editor.apply()
                                    }
                                },
                            ),
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        // Announcements depend on shop, app version and login state. The check is marked done as
        // soon as a response arrives, before any dialog.
        retainDisposable(
            getMainActivityRepo().getAnnouncements(
                NyConfigV2.shopId,
                versionNameStr,
                LoginStatusHelper.isLoggedIn(),
            ).subscribeWith(
                object : NySubscriber<AnnouncementWrapper>() {
                    override fun onNext(response: AnnouncementWrapper) {
                        getActionController().setAnnouncementChecked(true)

                        with(response.announcements) {
                            if (isNotEmpty()) {
                                // The helper queues an Announcement action only when its callback
                                // reports that something should be shown. The helper is kept in a
                                // field for later use.
                                announcementHelper = AnnouncementHelper(
                                    this@MainActivity,
                                    getActionController(),
                                ) { isShow ->
                                    if (isShow) {
                                        getActionController().addAction(MainPageActionType.Announcement)
                                    }
                                }
                                announcementHelper?.show(this, 0)
                            } else {
                                // An empty list clears the stored announcement prefs.
                                AnnouncementSharedPreferencesHelper(this@MainActivity).clear()
                            }
                        }

                        // Force logouts go through ForceLogoutHelper in the same way.
                        // onShowForceLogout later uses this same helper to show the dialog.
                        with(response.forceLogouts) {
                            if (isNotEmpty()) {
                                forceLogoutHelper = ForceLogoutHelper(
                                    this@MainActivity,
                                    ModuleProvider.getLoginModule().getLoginManager(),
                                    getActionController(),
                                ) { isShow ->
                                    if (isShow) {
                                        getActionController().addAction(MainPageActionType.ForceLogout)
                                    }
                                }

                                forceLogoutHelper?.check(this)
                            }
                        }

                        // Runs after both lists have been handled, so either queued action can
                        // start in one pass.
                        getActionController().runActions()
                    }
                },
            ),
        )

        retainDisposable(
            this.getMainActivityRepo()
                .getShopStaticSetting(NyConfigV2.shopId, "AppFirstDownload", "IsDisplay")
                .subscribeWith(
                    object : NySubscriber<ShopStaticSettingByGroupNameKeyResponse>() {
                        override fun onNext(response: ShopStaticSettingByGroupNameKeyResponse?) {

                            val data = response?.data

                            // A missing response or missing data gives null, which counts as
                            // enabled. Only the exact string "0" turns the first-download display
                            // off.
                            val settingValue = if (response == null || data == null) null else data.value

                            // A value of "0" turns off the first download promotion.
                            if (settingValue == "0") {
                                PromotionSharePreferenceHelper(this@MainActivity).saveAppFirstDownloadDisplay(false)
                            } else {
                                PromotionSharePreferenceHelper(this@MainActivity).saveAppFirstDownloadDisplay(true)
                            }
                        }
                    },
                ),
        )

        // A stored LINE member type is sent once to the server, and on a SUCCESS return code it is
        // reported as an analytics event with the type in the label.
        val lineInfo = LineFrInfo(this@MainActivity)
        val memberType = lineInfo.memberType
        if (memberType.isNotEmpty()) {
            // The stored type is cleared before the request goes out, so it is not sent again on
            // later launches, whatever the request's outcome.
            lineInfo.clear()

            retainDisposable(
                getMainActivityRepo().sendLineFrMemberType(
                    NyConfigV2.shopId,
                    memberType,
                ).subscribeWith(object : NySubscriber<ReturnCode>() {
                    override fun onNext(response: ReturnCode?) {
                        if (response?.ReturnCode == ReturnCode.SUCCESS) {
                            EventReportHelper.setEvent(
                                this@MainActivity,
                                this@MainActivity.getString(R.string.line_tag_analytics_ca_category),
                                this@MainActivity.getString(R.string.line_tag_analytics_ac_action),
                                this@MainActivity.getString(
                                    R.string.line_tag_analytics_al_label,
                                    memberType,
                                ),
                            )
                        }
                    }
                }),
            )
        }

        // Last step of setupInitProcess. Logged-in members get the member tier event loaded, and
        // logged-out users have the tier check marked done at once.
        showMemberCardOrLogin()
    }

    /**
     * Called on every resume. It feeds the floating ad to its view model and decides whether the
     * popup ad is queued. Success and error both mark the popup check done and run actions.
     */
    private fun loadCmsThemeAd() {
        this.retainDisposable(
            getMainActivityRepo().getCmsThemeAdInfo().subscribeWith(
                object : NySubscriber<CmsThemeAdInfo>() {
                    override fun onNext(response: CmsThemeAdInfo) {
                        getFloatingAdViewModel().setFloatingAdWrapper(response.floatingAdWrapper)

                        val popupAdWrapper = response.popupAdWrapper
                        getActionController().setPopupAdChecked(true)

                        // Google Ad Manager popups are limited by the repo's time checker, capped
                        // at the configured display count. Image popups are limited by
                        // PopupAdPrefs. Any other content is never queued.
                        val isNeedShowPopupAd = when (popupAdWrapper.content) {
                            is GoogleAdManagerPopupAd -> {
                                val checker = getMainActivityRepo().googleAdTimeChecker
                                checker.setMaxDisplayCount(popupAdWrapper.displayCount)
                                checker.shouldShowAd()
                            }

                            is ImagePopupAd -> {
                                val popupAdPref = PopupAdPrefs(this@MainActivity)
                                when {
                                    // An image popup that is already visible, or one marked
                                    // disabled, is not queued again.
                                    popupAd != null && popupAd?.isVisible == true -> {
                                        false
                                    }

                                    popupAdWrapper.isDisabled -> {
                                        false
                                    }

                                    else -> if (popupAdPref.adId == popupAdWrapper.adId) {
                                        // Example: the same adId was last shown 3 hours ago with
                                        // remainingCount 2, so the ad shows, and onShowAd lowers
                                        // the count to 1. After more than a day, the count is
                                        // refilled to displayCount first. A new adId refills it
                                        // and shows.
                                        if (TimeUtils.isOverOneDay(popupAdPref.lastShowTime)) {
                                            popupAdPref.saveRemainingCount(popupAdWrapper.displayCount)
                                            true
                                        } else {
                                            popupAdPref.remainingCount > 0
                                        }
                                    } else {
                                        popupAdPref.saveRemainingCount(popupAdWrapper.displayCount)
                                        true
                                    }
                                }
                            }

                            else -> false
                        }

                        // True when DesignCloud init info has home page meta with existHomePage
                        // set. In that case the popup ad is not queued, though the check is still
                        // marked done.
                        val isShowDesignCloudPage = DesignCloudAppProvider.getInstance().dcInitInfo?.homePageMeta
                            ?.takeIf { it.existHomePage } != null

                        if (isNeedShowPopupAd && !isShowDesignCloudPage) {
                            getActionController().setPopupAdWrapper(popupAdWrapper)
                            getActionController().addAction(MainPageActionType.Ad)
                        }

                        getActionController().runActions()
                    }

                    override fun onError(e: Throwable) {
                        getActionController().setPopupAdChecked(true)
                        getActionController().runActions()
                    }
                },
            ),
        )
    }

    /**
     * Binds a pending employee referral code for a logged-in member.
     */
    private fun checkEmployeeReferralCode() {
        val employeeReferralCodeInfo = EmployeeReferralCodeInfo(this)
        // Binds only when a member is logged in and a code is pending. Every other case falls
        // through to mark the check done right away.
        if (LoginStatusHelper.isLoggedIn() && employeeReferralCodeInfo.hasReferralCode()) {
            retainDisposable(
                getMainActivityRepo().bindEmployeeReferralCode(
                    employeeReferralCodeInfo,
                    NySetting(this).memberCode,
                    NyConfigV2.shopId,
                ).subscribeWith(
                    object : NySubscriber<RefereeInsertWrapper>() {
                        override fun onNext(response: RefereeInsertWrapper?) {
                            if (response != null) {
                                // The referee's name and code are saved only when both are
                                // non-empty. The binding popup is queued for any non-null
                                // response.
                                if (response.refereeName.isNotEmpty() && response.refereeCode.isNotEmpty()) {
                                    val setting = NySetting(this@MainActivity)
                                    setting.saveRefereeName(response.refereeName)
                                    setting.saveRefereeCode(response.refereeCode)
                                }
                                getActionController().setEmployeeReferralCodeChecked(true)
                                getActionController().setRefereeInsertWrapper(response)
                                getActionController().addAction(MainPageActionType.EmployeeReferralCode)
                                getActionController().runActions()
                                // The pending code is cleared after the popup is queued, so the
                                // binding is not attempted again.
                                employeeReferralCodeInfo.clear()
                            }
                        }

                        override fun onError(e: Throwable) {
                            getActionController().setEmployeeReferralCodeChecked(true)
                            getActionController().runActions()
                        }
                    },
                ),
            )
            return
        }
        getActionController().setEmployeeReferralCodeChecked(true)
        getActionController().runActions()
    }

    // region MainPageActionControlListener
    override fun onPageAction() {
        // Listener entry point. The plain-notice announcement's dismiss also calls it to tell the
        // controller the current action is done.
        getActionController().onActionFinished()
    }
    //endregion MainPageActionControlListener

    // region Callbacks of View Model

    private fun observeViewModels() {
        // Each controller event is sent to one handler below, which shows its UI. Most of those
        // handlers call onActionFinished when their dialog or flow ends.
        getMemberCardViewModel().storedValueCardEvent.observe(this) { barcode ->
            onMembershipCardSelected(this, barcode)
        }
        getActionController().showAppDisablePopupEvent.observe(this) { appDisableEvent ->
            onAppDisabled(this, appDisableEvent)
        }
        getActionController().showAnnouncementEvent.observe(this) { announcementEvent ->
            onShowAnnouncement(this, announcementEvent)
        }
        getActionController().showForceLogoutEvent.observe(this) { forceLogoutEvent ->
            onShowForceLogout(this, forceLogoutEvent)
        }
        getActionController().showForceLoginEvent.observe(this) { forceLoginEvent ->
            onShowForceLogin(this, forceLoginEvent)
        }
        getActionController().promotionCheckResultEvent.observe(this) { result ->
            onShowPromotionResult(this, result)
        }

        getActionController().showAdEvent.observe(this) { adEvent ->
            onShowAd(this, adEvent)
        }
        getActionController().notificationPermissionEvent.observe(this) { notificationPermissionEvent ->
            onNotificationPermissionEvent(this, notificationPermissionEvent)
        }
        getActionController().screenshotDetectionPermissionDialogEvent.observe(this) { screenshotDetectPermissionRequestDialog ->
            onScreenshotDetectionEvent(this, screenshotDetectPermissionRequestDialog)
        }
        getActionController().showEmployeeReferralCodeBindingPopupEvent.observe(this) { showEmployeeReferralCodeBindingPopupEvent ->
            onShowReferralCodeBinding(this, showEmployeeReferralCodeBindingPopupEvent)
        }
        getActionController().widgetActionDialogEvent.observe(this) { widgetActionDialog ->
            onWidgetAction(this, widgetActionDialog)
        }
        getActionController().memberTierEvent.observe(this) { event ->
            onMemberTierEvent(this, event)
        }
        // Only the classic home's layout holds the floating ad.
        getFloatingAdViewModel().floatingAd.observe(this) { ad ->
            findViewById<ImageView>(R.id.floating_ad)?.apply {
                // The view is hidden when no ad is present. A tap reads the ad again, so a null ad
                // does nothing.
                isVisible = ad != null
                ad?.let { ImageLoader.getInstance(context).loadImage(it.imageUrl, this) }
                setOnClickListener { ad?.let { UrlDeterminerRegistry.navigate(context, it.linkUrl) } }
            }
        }
    }

    // endregion Callbacks of View Model

    private fun initModuleOnce() {
        // The flag is set before the call. An exception from initialize is caught, and the flag
        // stays set, so initialization is not tried again.
        if (moduleInitialized) {
            return
        }
        moduleInitialized = true
        try {
            ModuleProvider.getAppInitModule().initialize()
        } catch (e: Exception) {
        }
    }

    private fun checkCookieAndInitModule() {
        // With a login cookie, the promotion checker runs, and onPromotionChecked later marks the
        // check done. Without one, the check is done at once and the init module is told the
        // promotion is checked.
        if (TorlaNixCookieStore.hasLoginCookie()) {
            getPromotionChecker().check()
        } else {
            getActionController().setPromotionChecked(true)
            try {
                ModuleProvider.getAppInitModule().onPromotionChecked()
            } catch (e: Exception) {
            }
            getActionController().runActions()
        }
    }
    private fun handleWidgetIntent() {
        // No extras means no widget action. The widget check is still marked done, so the
        // controller is not left waiting on it.
        if (intent.extras == null) {
            getActionController().setWidgetActionChecked(true)
            getActionController().runActions()
            return
        }
        val actionName = intent.extras?.getString(WelcomePageActivity.EXTRA_WIDGET_ACTION, "")
        if (!actionName.isNullOrEmpty()) {
            // The extra has to equal a WidgetAction constant name, because valueOf throws
            // IllegalArgumentException for any other value.
            val action = WidgetAction.valueOf(actionName)
            getActionController().setWidgetAction(action)
            getActionController().addAction(MainPageActionType.BarcodeDialog)
        }
        getActionController().setWidgetActionChecked(true)
        getActionController().runActions()
    }

    private fun onMemberTierEvent(
        activity: MainActivity,
        action: MainActivityActionController.Event.ShowMemberTierEvent,
    ) {
        // The member tier dialog appears only for a logged-in member. Its button opens the tier
        // page, and its other callback ends the action.
        if (LoginStatusHelper.isLoggedIn()) {
            val memberTierEvent = action.memberTierEvent
            val title = action.title
            val listType = action.listType
            MemberTierEventDialog.show(
                memberTierEvent,
                title,
                listType,
                R.drawable.default_member_card,
                activity,
                { openMemberTierPage(memberTierEvent, listType, activity) },
                { activity.getActionController().onActionFinished() },
            )
        }
    }

    private fun openMemberTierPage(eventValue: MemberTierEvent, listType: String, activity: MainActivity) {
        // useDefault opens the built-in member level web page for the list type. Otherwise the
        // event's own button url is opened.
        if (eventValue.useDefault) {
            WebActivityUtils.toWebActivity(
                MemberLevelWebFragmentEntryObj.key,
                MemberLevelWebFragmentArgs(listType).toBundle(),
            ).navigate(activity)
        } else {
            ActivityNavUtils.openUrl(activity, eventValue.content.buttonUrl)
        }
    }

    private fun checkNotificationPermission() {
        // Marked done before the permission test, so this check never holds up the queue. The
        // popup is queued only when notifications are off and no request has been recorded before.
        getActionController().setNotificationPermissionChecked(true)
        postNotificationPermissionRequested = prefs.getBoolean("com.torlanix.reuqest.post.notification.permission", false)
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && !postNotificationPermissionRequested) {
            getActionController().addAction(MainPageActionType.NotificationPermission)
        }
    }

    private fun checkPromotionPrefs() {
        val promotionHelper = PromotionSharePreferenceHelper(this)
        // When the activity was opened from the welcome page, the promotion flag is left as it is.
        // Otherwise a set promotion flag is cleared.
        when {
            isFromWelcomePage() -> {
            }
            promotionHelper.isPromotionEnabled -> {
                promotionHelper.savePromotionEnabled(false)
            }
        }
    }

    private fun showMemberCardOrLogin() {
        if (LoginStatusHelper.isLoggedIn()) {
            getMainActivityViewModel().loadMemberTierEvent()
            return
        }
        getActionController().setMemberTierEventChecked(true)
        getActionController().runActions()
    }

    private fun saveScreenshotDetectPermission() {
        // Saving this key means loadVipMemberSettings will not queue the screenshot-detection
        // request again on later launches.
        val editor = prefs.edit()
        editor.putBoolean("com.torlanix.reuqest.screenshot.detect.permission", true)
        editor.apply()
    }

    /**
     * Saving this key means checkNotificationPermission will not queue the notification request
     * again on later launches.
     */
    private fun savePostNotificationPermission() {
        val editor = prefs.edit()
        editor.putBoolean("com.torlanix.reuqest.post.notification.permission", true)
        editor.apply()
    }

    private fun loadVipMemberSettings() {
        retainDisposable(
            getMainActivityRepo().getVipMemberDisplaySettings().subscribeWith(
                object : NySubscriber<VIPMemberDisplaySettingsData>() {
                    override fun onNext(response: VIPMemberDisplaySettingsData?) {
                        // Without a response, info security counts as off and the membership,
                        // stored value, wallet and stamp settings are not updated. With one, they
                        // are stored in NyConfigV2 together with its JSON.
                        val isInfoSecurityEnable = if (null != response) {
                            response.IsInfoSecurityEnable.also {
                                NyConfigV2.setEnableMembershipCard(response.isEnableMembershipCard)
                                NyConfigV2.setEnableStoredValue(response.isEnableStoredValue)
                                NyConfigV2.setWalletSettingData(response.walletSettingData)
                                NyConfigV2.setEnableStampPoint(response.isEnableStampPoint)
                                NyConfigV2.setVipMemberDisplaySettings(Gson().toJson(response))
                            }
                        } else {
                            false
                        }
                        // Screenshot detection is enabled only when the server turns on info
                        // security and ScreenshotDetector reports it is available.
                        NyConfigV2.setScreenshotDetectEnable(isInfoSecurityEnable && ScreenshotDetector.isEnable())

                        if (isInfoSecurityEnable && ScreenshotDetector.isEnable()) {
                            setScreenshotDetectPermissionRequested(
                                prefs.getBoolean(
                                    "com.torlanix.reuqest.screenshot.detect.permission",
                                    false,
                                ),
                            )

                            val isScreenshotDetectPermissionGranted = permissionHelper.hasPermissions(
                                *PermissionHelperV2.getReadMediaImagesPermission(),
                            )
                            // The request popup is queued only when it was never shown before and
                            // the read media images permission is not granted yet.
                            if (isScreenshotDetectPermissionRequested().not() &&
                                !isScreenshotDetectPermissionGranted
                            ) {
                                getActionController().addAction(MainPageActionType.ScreenshotDetect)
                            }
                        }

                        // Success and error both mark the VIP check done, so the queue can go on
                        // whatever happens to this request.
                        getActionController().setVipMemberSettingChecked(true)
                        getActionController().runActions()
                    }

                    override fun onError(e: Throwable) {
                        getActionController().setVipMemberSettingChecked(true)
                        getActionController().runActions()
                    }
                },
            ),
        )
    }

    override fun onResume() {
        super.onResume()
        // When DesignCloud reports available at resume time, the welcome page is started in a new,
        // cleared task, and none of the checks below run.
        if (DesignCloudAppProvider.getInstance().isDCAvailable) {
            val intent = Intent(this, WelcomePageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            this.startActivity(intent)
            return
        }
        DesignCloudRegister.register(this)

        // From the second resume on, the controller is reset, so the checks below start a new
        // round.
        if (!isFirstResume) {
            getActionController().reset()
        }

        retainDisposable(
            getMainActivityRepo().getShopStatus(NyConfigV2.shopId, "Android").subscribeWith(
                object : NySubscriber<ShopStatus>() {
                    override fun onNext(response: ShopStatus) {
                        getActionController().setShopStatusChecked(true)

                        // A disabled shop queues the app-disable popup, which appears through
                        // onAppDisabled.
                        if (!response.IsEnable) {
                            getActionController().addAction(MainPageActionType.AppDisable)
                        }

                        getActionController().runActions()
                    }
                },
            ),
        )

        this.loadCmsThemeAd()
        menuHelper?.refresh()

        // Example: on the first resume with censor and force login both on, the force-login popup
        // is queued and the promotion check is skipped. On later resumes without the popup, the
        // cookie and promotion path runs instead.
        if (isFirstResume && CensorHelper.getInstance().isCensorEnabled && CensorHelper.getInstance().isForceLoginEnabled && !forceLoginShown) {
            forceLoginShown = true
            getActionController().setForceLoginChecked(true)
            getActionController().setPromotionChecked(true)

            getActionController().addAction(MainPageActionType.ForceLogin)
        } else if (!forceLoginShown) {
            getActionController().setForceLoginChecked(true)
            checkCookieAndInitModule()
        } else {
            // The force-login popup is still pending, so only the promotion check is marked done.
            // Its dismiss runs the cookie path later.
            getActionController().setPromotionChecked(true)
        }

        // Both calls may queue further actions. runActions follows them, and isFirstResume turns
        // false only after this round's branch choice.
        this.checkNotificationPermission()
        this.loadVipMemberSettings()
        getActionController().runActions()
        isFirstResume = false
        sendAnalyticsMemberId()
    }

    private fun sendAnalyticsMemberId() {
        if (LoginStatusHelper.isLoggedIn()) {
            AnalyticsManager.getInstance().setUserId(MemberStorage.getMemberCode())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // EmptyMenuHelper receives the menu, and true keeps the options menu enabled.
        menuHelper = EmptyMenuHelper(menu)
        return true
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the platform actions registered by the native DesignCloud page and resets the
        // shared sidebar status.
        unregisterPlatformActions()
        ResettableSidebarStatus.getInstance().reset()
    }

    override fun onPause() {
        // Stops the promotion checker while the activity is paused. checkCookieAndInitModule may
        // start it again on the next resume.
        getPromotionChecker().stop()
        super.onPause()
    }

    // region show dialog and react

    private fun openLoginOnPositive(activity: MainActivity, dialogInterface: DialogInterface, which: Int) {
        NyRouteDestinations.toLogin().navigate(activity)
    }

    private fun finishOnPositive(activity: MainActivity, dialogInterface: DialogInterface, which: Int) {
        activity.finish()
    }

    private fun finishOnCancel(activity: MainActivity, dialogInterface: DialogInterface) {
        activity.finish()
    }

    private fun doNothing(dialogInterface: DialogInterface, which: Int) {
        return
    }

    /**
     * Defaults to false when the extra is missing.
     */
    private fun isFromWelcomePage() = this.intent.getBooleanExtra(WelcomePageActivity.EXTRA_FROM_WELCOME_PAGE, false)

    private fun showAnnouncement(message: String, code: Int) {
        // The announcement code picks the dialog: 101 makes a forced update, 103 an optional
        // update, 105 a close-app notice and 201 a plain notice. Any other code shows nothing.
        val builder = AlertDialog.Builder(this).setMessage(message)
        val downloadController = DownloadController(this)

        when (code) {
            // Fetches app info to learn which package to update and whether it is outside the Play
            // store. On error, it falls back to the configured package and flag.
            101 ->
                retainDisposable(
                    getMainActivityRepo().getAppInfo(NyConfigV2.shopId)
                        .subscribeWith(
                            object : NySubscriber<AppInfo>() {
                                override fun onNext(appInfo: AppInfo) {
                                    showForceUpdateFromBuilder(appInfo.packageName, appInfo.isNonGooglePlay, builder, downloadController)
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    showForceUpdateFromBuilder(
                                        NyConfigV2.appPackageName,
                                        NyConfigV2.isNonGooglePlay,
                                        builder,
                                        downloadController,
                                    )
                                }
                            },
                        ),
                )

            // Same lookup and fallback as the forced case, but this dialog offers a button to
            // decline.
            103 ->
                retainDisposable(
                    getMainActivityRepo().getAppInfo(NyConfigV2.shopId)
                        .subscribeWith(
                            object : NySubscriber<AppInfo>() {
                                override fun onNext(appInfo: AppInfo) {
                                    showOptionalUpdateFromBuilder(
                                        appInfo.packageName,
                                        appInfo.isNonGooglePlay,
                                        builder,
                                        downloadController,
                                    )
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    showOptionalUpdateFromBuilder(
                                        NyConfigV2.appPackageName,
                                        NyConfigV2.isNonGooglePlay,
                                        builder,
                                        downloadController,
                                    )
                                }
                            },
                        ),
                )

            // Both OK and cancel finish the activity.
            105 -> {
                builder.setPositiveButton(
                    R.string.ok,
                    DialogInterface.OnClickListener { dialogInterface, which ->
                        finishOnPositive(this, dialogInterface, which)
                    },
                ).setOnCancelListener { dialogInterface -> finishOnCancel(this, dialogInterface) }
                    .setTitle(R.string.announcement_closeapp).show()
            }

            // A plain notice. OK closes the dialog, and closing it moves the queue on.
            201 ->
                builder.setPositiveButton(
                    R.string.ok,
                    DialogInterface.OnClickListener { dialog, which ->
                        doNothing(
                            dialog,
                            which,
                        )
                    },
                )
                    .setTitle(R.string.announcement_announce)
                    .setOnDismissListener { onPageAction() }.show()
        }
    }

    private fun showForceUpdateFromBuilder(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        val activity = this
        val listener = DialogInterface.OnClickListener { dialogInterface, which ->
            onForceUpdateConfirmed(
                isNonGooglePlay = isNonGooglePlay,
                downloadController = downloadController,
                activity = activity,
                packageName = packageName,
                dialogInterface = dialogInterface,
                which = which,
            )
        }
        // This dialog has no decline button. Cancelling it finishes the activity, so the app
        // cannot go on without updating.
        builder.setPositiveButton(R.string.announcement_go_update, listener)
            .setTitle(R.string.announcement_fore_update_title)
            .setOnCancelListener { dialogInterface -> finishOnDismiss(activity, dialogInterface) }
            .show()
    }

    private fun onForceUpdateConfirmed(
        isNonGooglePlay: Boolean,
        downloadController: DownloadController,
        activity: MainActivity,
        packageName: String,
        dialogInterface: DialogInterface,
        which: Int,
    ) {
        // Builds outside the Play store download through DownloadController, and the activity
        // stays open. Play builds open the store listing and finish.
        if (isNonGooglePlay) {
            downloadController.download()
            return
        }
        ThirdPartyUtils.openPlayStore(activity, packageName)
        activity.finish()
    }

    private fun finishOnDismiss(activity: MainActivity, dialogInterface: DialogInterface) {
        activity.finish()
    }

    private fun showOptionalUpdateFromBuilder(
        packageName: String,
        isNonGooglePlay: Boolean,
        builder: AlertDialog.Builder,
        downloadController: DownloadController,
    ) {
        val activity = this
        val positiveListener: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                onOptionalUpdateConfirmed(
                    isNonGooglePlay = isNonGooglePlay,
                    downloadController = downloadController,
                    packageName = packageName,
                    activity = activity,
                    dialogInterface = dialogInterface,
                    which = which,
                )
            }
        }
        val negativeClickListener = DialogInterface.OnClickListener { dialogInterface, which ->
            onOptionalUpdateDeclined(activity, dialogInterface, which)
        }

        // The decline button just ends the action, so the queue moves on.
        builder.setPositiveButton(R.string.announcement_go_update, positiveListener)
            .setNegativeButton(R.string.ecoupon_dialog_promotion_i_know, negativeClickListener)
            .setTitle(R.string.announcement_update_title).show()
    }

    private fun onOptionalUpdateConfirmed(
        isNonGooglePlay: Boolean,
        downloadController: DownloadController,
        packageName: String,
        activity: MainActivity,
        dialogInterface: DialogInterface,
        which: Int,
    ) {
        // Only the Play path for this app's own package, with in-app updates enabled, waits for
        // the flexible update flow. The other paths end the action at once.
        if (isNonGooglePlay) {
            downloadController.download()
            activity.getActionController().onActionFinished()
            return
        }
        if (packageName == NyConfigV2.appPackageName && NyConfigV2.appSettings.isInAppUpdateEnabled) {
            activity.startInAppUpdate()
            return
        }
        ThirdPartyUtils.openPlayStore(activity, packageName)
        activity.getActionController().onActionFinished()
    }
    private fun onOptionalUpdateDeclined(activity: MainActivity, dialogInterface: DialogInterface?, i: Int) {
        activity.getActionController().onActionFinished()
    }

    /**
     * Gets update info from the Play update manager. Success goes to startUpdateFlow, and failure
     * ends the action through ignoreError.
     */
    private fun startInAppUpdate() {
        val updateFlow = appUpdateManager.appUpdateInfo
        updateFlow.addOnSuccessListener { info ->
            startUpdateFlow(this, info)
        }.addOnFailureListener { exception ->
            ignoreError(exception)
        }
    }

    private fun startUpdateFlow(activity: MainActivity, info: AppUpdateInfo) {
        val availability = info.updateAvailability()
        // The flexible flow starts only when an update is available or a developer-triggered one
        // is in progress, and the flexible type is allowed. Otherwise the action ends.
        if ((availability == UpdateAvailability.UPDATE_AVAILABLE || availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) &&
            info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
        ) {
            try {
                // Request code 108 is matched in onActivityResult, which ends the action once the
                // flow returns.
                activity.appUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.FLEXIBLE,
                    activity,
                    108,
                )
            } catch (ex: IntentSender.SendIntentException) {
                ex.printStackTrace()
            }
        } else {
            activity.getActionController().onActionFinished()
        }
    }

    private fun ignoreError(exception: Exception) {
        // No update info: the optional update ends here.
        getActionController().onActionFinished()
    }

    /** The flexible update flow's result (request code 108) ends the optional update popup. */
    @Deprecated("The Play update flow answers through onActivityResult.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 108 ends the action. Other results go only to the superclass.
        if (requestCode == 108) getActionController().onActionFinished()
    }

    private fun showForceLoginDialog() {
        // Positive opens login, negative cancels the dialog, and the dismiss handler resumes the
        // startup checks.
        DialogUtils.showLoginRequiredDialog(
            this,
            { dialogInterface, which -> openLoginOnPositive(this, dialogInterface, which) },
            { dialogInterface, which -> cancelDialog(dialogInterface, which) },
            { dialogInterface ->
                onForceLoginDialogDismissed(this, dialogInterface)
            },
        )
    }

    // endregion show dialog and react

    // region screenshot detect

    private fun isScreenshotDetectPermissionRequested(): Boolean {
        return screenshotDetectPermissionRequested
    }

    private fun cancelDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.cancel()
    }

    private fun onForceLoginDialogDismissed(activity: MainActivity, dialogInterface: DialogInterface?) {
        // Clears the shown flag and reopens the promotion check before rerunning the cookie path,
        // so the promotion check runs again after the popup.
        activity.forceLoginShown = false
        activity.getActionController().setPromotionChecked(false)
        activity.checkCookieAndInitModule()
        activity.getActionController().onActionFinished()
    }

    // endregion screenshot detect

    private fun handleBackPressedCallback(callback: EnhancedBackPressedCallback) {
        // Back is handled in this order: the fragment back stack first, then the first fragment
        // implementing BackPressedHandler, and last backPressHelper, whose callback closes
        // picture-in-picture and exits.
        val fragmentCount = this.supportFragmentManager.backStackEntryCount
        val backPressedHandler = this.supportFragmentManager
            .fragments
            .stream()
            .filter { fragment ->
                fragment is BackPressedHandler
            }
            .map { fragment ->
                fragment as BackPressedHandler
            }
            .findFirst()

        // Any back stack entry hands back to the default handling, which pops it.
        if (fragmentCount > 0) {
            callback.passToDefault()
            return
        }

        // When the handler returns false, the press goes to default handling. When it returns
        // true, the handler has consumed the press.
        if (backPressedHandler.isPresent) {
            if (!backPressedHandler.get().onBackPressed()) {
                callback.passToDefault()
            }
            return
        }

        backPressHelper.handle(this) {
            finishPipBack(callback)
        }
    }

    private fun finishPipBack(callback: EnhancedBackPressedCallback) {
        // Emits a close event for picture-in-picture before the callback exits.
        PipManager.closePipEvent.value = Unit
        callback.exit()
    }

    // region implement view model listeners
    private fun onShowReferralCodeBinding(
        activity: MainActivity,
        popup: MainActivityActionController.Event.ShowEmployeeReferralCodeBindingPopup,
    ) {
        // A success shows a toast, with wording that depends on whether the member is new, and
        // ends the action at once. A failure shows the referee already bound, and the dialog's
        // dismiss ends the action.
        val (result) = popup
        if (result.isSuccess) {
            val successMessage = if (result.registerType == RefereeRegisterType.New) {
                activity.getString(R.string.employee_referral_code_binding_success_new_member)
            } else {
                activity.getString(R.string.referee_binding_succeed_title)
            }
            Toast.makeText(activity, successMessage, Toast.LENGTH_LONG).show()
            activity.getActionController().onActionFinished()
        } else {
            DialogUtils.showMessageDialog(
                activity,
                activity.getString(R.string.employee_referral_code_member_already_bounded, result.refereeName, result.refereeCode),
                { dialogInterface ->
                    onReferralDialogDismissed(activity, dialogInterface)
                },
                null,
            )
        }
    }

    private fun onReferralDialogDismissed(
        activity: MainActivity,
        dialogInterface: DialogInterface?,
    ) {
        activity.getActionController().onActionFinished()
    }

    private fun onScreenshotDetectionEvent(
        activity: MainActivity,
        screenshotDetectPermissionRequestDialog: MainActivityActionController.Event.ScreenshotDetectionPermissionDialog,
    ) {
        // The flag is set and saved before the dialog shows, so the request appears only once even
        // if the event fires again. A repeat event only ends the action.
        if (!activity.screenshotDetectPermissionRequested) {
            activity.screenshotDetectPermissionRequested = true
            activity.saveScreenshotDetectPermission()
            activity.showScreenshotRequestDialog()
        } else {
            activity.getActionController().onActionFinished()
        }
    }

    private fun onNotificationPermissionEvent(
        activity: MainActivity,
        notificationPermissionEvent: MainActivityActionController.Event.NotificationPermission,
    ) {
        // On a repeat event, no dialog is shown and onActionFinished is not called.
        if (!activity.postNotificationPermissionRequested) {
            activity.postNotificationPermissionRequested = true
            activity.savePostNotificationPermission()
            activity.showPostNotificationDialog()
        }
    }

    private fun onShowAd(activity: MainActivity, adEvent: MainActivityActionController.Event.ShowAd) {
        val (popupAdWrapper) = adEvent
        // The dismiss of either popup type ends the action through onPopupAdDismissed.
        activity.popupAd = PopupAd.newInstance(popupAdWrapper)
        activity.popupAd?.setOnDismissAction {
            activity.onPopupAdDismissed()
        }

        // Set up the popup ad based on the type of popup ad.
        when (popupAdWrapper.content) {
            is GoogleAdManagerPopupAd -> {
                // Google popups record the display for the time checker and show only after the
                // native ad view reports LOADED.
                activity.getMainActivityRepo().googleAdTimeChecker.recordDisplay()
                val adView = NyGoogleAdNativeFormatImageView(activity)
                val adItem = (popupAdWrapper.content as GoogleAdManagerPopupAd).adItem
                adView.bind(
                    adItem,
                    activity.getString(com.torlanix.module.base.R.string.fa_content_type_gam_ad_home_popup),
                    activity.getString(com.torlanix.module.base.R.string.fa_home),
                )
                adView.getAdLoadingStatus().observe(activity) {
                    onGoogleAdLoadingStatus(activity, adView, it)
                }
            }
            is ImagePopupAd -> {
                val popupAdPref = PopupAdPrefs(activity)
                popupAdPref.saveAdId(popupAdWrapper.adId)
                popupAdPref.saveLastShowTime(System.currentTimeMillis())
                // Records this ad as shown now and lowers the remaining count by one, which the
                // checks in loadCmsThemeAd read on the next resume.
                popupAdPref.saveRemainingCount(popupAdPref.remainingCount - 1)

                activity.popupAd?.show(
                    activity.supportFragmentManager,
                    "",
                )
            }
            else -> {
                // There is no popup ad to show, so the action is finished.
                activity.getActionController().onActionFinished()
            }
        }
    }

    private fun onGoogleAdLoadingStatus(
        activity: MainActivity,
        adView: NyGoogleAdNativeFormatImageView,
        status: GoogleAdLoadingStatus?,
    ) {
        // Observers are removed after LOADED or FAIL, so the popup is shown at most once per view.
        // Other statuses keep waiting.
        when (status) {
            GoogleAdLoadingStatus.LOADED -> {
                activity.popupAd?.setAdView(adView)
                activity.popupAd?.show(
                    activity.supportFragmentManager,
                    "",
                )
                adView.getAdLoadingStatus().removeObservers(activity)
            }
            GoogleAdLoadingStatus.FAIL -> {
                activity.getActionController().onActionFinished()
                adView.getAdLoadingStatus().removeObservers(activity)
            }
            else -> { /* Do nothing for other cases */ }
        }
    }

    private fun onPopupAdDismissed() {
        getActionController().onActionFinished()
    }

    private fun onShowPromotionResult(activity: MainActivity, result: PromotionCheckResult?) {
        // A null result is ignored. A non-null result opens ShopHomePresentDialog.
        result ?: return

        ShopHomePresentDialog(activity).show(result)
    }

    private fun onShowForceLogin(activity: MainActivity, showForceLoginEvent: MainActivityActionController.Event.ShowForceLogin) {
        activity.showForceLoginDialog()
    }

    private fun onShowForceLogout(
        activity: MainActivity,
        showForceLogoutEvent: MainActivityActionController.Event.ShowForceLogout,
    ) {
        val (message) = showForceLogoutEvent
        // Uses the ForceLogoutHelper created when the announcements arrived. When none exists, the
        // safe call shows nothing.
        activity.forceLogoutHelper?.showForceLogoutDialog(message)
    }

    private fun onShowAnnouncement(
        activity: MainActivity,
        announcementEvent: MainActivityActionController.Event.ShowAnnouncement,
    ) {
        val (code, message) = announcementEvent
        activity.showAnnouncement(message, code)
    }

    private fun onAppDisabled(
        activity: MainActivity,
        appDisableEvent: MainActivityActionController.Event.ShowAppDisablePopup,
    ) {
        // AppStatusChecker is created on first use and shows the disable dialog.
        activity.getAppStatusChecker().showAppDisableDialog()
    }

    private fun onMembershipCardSelected(activity: MainActivity, barcode: String?) {
        barcode ?: return

        // A null barcode is ignored. Otherwise the wallet opens on the stored value page for that
        // membership card.
        activity.getWalletLauncher().start(
            WalletPageType.StoredValue(barcode, StoredValueIdType.MembershipCard),
            true,
            NyConfigV2.isDigitalWalletEnabled,
        )
    }

    private fun onWidgetAction(
        activity: MainActivity,
        widgetActionDialog: MainActivityActionController.Event.WidgetActionDialog,
    ) {
        val (action) = widgetActionDialog
        // The member barcode opens without its title. The invoice carrier view opens through the
        // same helper.
        when (action) {
            WidgetAction.ShowMemberBarcode -> {
                val generateBarCodeHelper = GenerateBarCodeHelper()
                generateBarCodeHelper.setShowTitle(false)
                generateBarCodeHelper.showMemberBarcode(activity)
            }
            WidgetAction.SetInvoiceCarrier -> {
                GenerateBarCodeHelper().showInvoiceCarrier(activity, null)
            }
        }
    }

    // endregion implement view model listeners

    // region provides some objects for lazy
    private fun createActionController(): MainActivityActionController {
        return MainActivityActionController()
    }

    private fun createAppStatusChecker(activity: MainActivity): AppStatusChecker {
        return AppStatusChecker(activity)
    }

    private fun createPromotionChecker(activity: MainActivity): PromotionChecker {
        // The checker reads promotion prefs and reports its result through onPromotionChecked.
        return PromotionChecker(PromotionSharePreferenceHelper(activity)) { result ->
            onPromotionChecked(activity, result)
        }
    }

    private fun onPromotionChecked(activity: MainActivity, result: PromotionCheckResult) {
        activity.getActionController().setPromotionChecked(true)
        // NoResult tells the app init module the promotion is checked. Any other result queues a
        // Coupon action with the result attached.
        if (result !is PromotionCheckResult.NoResult) {
            activity.getActionController().addAction(MainPageActionType.Coupon)
            activity.getActionController().setPromotionCheckResult(result)
        } else {
            try {
                ModuleProvider.getAppInitModule().onPromotionChecked()
            } catch (e: Exception) {
            }
        }
        activity.getActionController().runActions()
    }

    private fun createMainActivityRepo(activity: MainActivity): MainActivityRepo {
        // The repo gets the application context, not the activity.
        return MainActivityRepo(activity.applicationContext)
    }

    private fun createMainActivityViewModel(activity: MainActivity): MainActivityViewModel {
        // The factory hands the shared repo and action controller to the view model, which is
        // stored in the activity's ViewModelStore.
        return ViewModelProvider(
            activity,
            MainActivityViewModelFactory(
                activity.getMainActivityRepo(),
                activity.getActionController(),
            ),
        )[MainActivityViewModel::class.java]
    }

    private fun createFloatingAdViewModel(activity: MainActivity): FloatingAdViewModel {
        return ViewModelProvider(
            activity,
            FloatingAdViewModelFactory(activity),
        )[FloatingAdViewModel::class.java]
    }

    private fun createWebController(activity: MainActivity): NyWebController {
        return activity.createWebController()
    }
    // endregion provides some objects for lazy

    private fun showShopMainFragment() {
        val shopFragment = ShopMainFragmentV2()
        // State loss is allowed on commit. executePendingTransactions then attaches the fragment
        // at once, so later steps see it in supportFragmentManager.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, shopFragment)
            .commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
    }

    private fun showPostNotificationDialog() {
        // The notification runtime permission exists only from API 33 (TIRAMISU). Below that no
        // dialog is shown and the action ends at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val postNotificationDialog = PostNotificationDialog()
            postNotificationDialog.setCancelable(false)
            postNotificationDialog.setMode(PostNotificationMode.REQUEST)
            postNotificationDialog.setOnPositiveClickAction {
                // The action ends from the permission request's callback. Negative handling is
                // left to the dialog.
                permissionHelper.requestPermissions(
                    this@MainActivity,
                    {
                        getActionController().onActionFinished()
                    },
                    *PermissionHelperV2.getNotificationRuntimePermission(),
                )
            }
            postNotificationDialog.show(supportFragmentManager, "postNotificationDialog")
        } else {
            getActionController().onActionFinished()
        }
    }

    private fun showScreenshotRequestDialog() {
        val screenshotRequestDialog = ScreenshotRequestDialog()
        screenshotRequestDialog.setCancelable(false)
        // Every path out of this dialog ends through its dismiss, which ends the action. The
        // positive button's empty callback therefore needs no ending of its own.
        screenshotRequestDialog.setOnDismissAction {
            getActionController().onActionFinished()
        }
        screenshotRequestDialog.setOnBtnClickListener(
            object : OnBtnClickListener {
                override fun onPositiveClick() {
                    // The dialog's dismiss ends the action.
                    permissionHelper.requestPermissions(
                        this@MainActivity,
                        {},
                        *PermissionHelperV2.getReadMediaImagesPermission(),
                    )
                }

                override fun onNegativeClick() {
                    onScreenshotRequestSkipped(this@MainActivity)
                }
            },
        )
        screenshotRequestDialog.show(supportFragmentManager, "screenshotRequestDialog")
    }

    private fun onScreenshotRequestSkipped(activity: MainActivity) {
        // Declining also saves the requested flag, so the request is not offered again.
        activity.saveScreenshotDetectPermission()
    }

    private fun onMemberCardAction(context: Context, activity: MainActivity, cardId: String?) {
        // A logged-out tap posts a deferred event, so the barcode can be shown after login, and
        // then opens login.
        if (LoginStatusHelper.isLoggedIn()) {
            GenerateBarCodeHelper().showMemberBarcode(context as FragmentActivity)
        } else {
            activity.deferredEventService.post(Event.ShowBarcodePopupAfterLogin)
            NyRouteDestinations.toLogin().navigate(context)
        }
    }

    private fun openMembershipCardWallet(activity: MainActivity, cardId: String?) {
        // Opens the stored value wallet page for a membership card with no barcode, whatever
        // cardId is passed.
        activity.getWalletLauncher().start(
            WalletPageType.StoredValue(null, StoredValueIdType.MembershipCard),
        )
    }
}
