/*
 * Runs the screen where the user types the 4-digit verification code sent to their phone and
 * submits it for whichever flow the route args name (register, login, password reset, phone
 * binding or member-zone password setting). createRepository turns the args' verify type into the
 * repository's verify type and SMS type. LoginChecksumViewModel answers through LiveData streams
 * that observeViewModel sends to dialogs, timers, button states and navigation. Two
 * CountDownHandler/Runnable pairs run a 15 s "not received" hint and a 30 s resend cooldown, and
 * the dialExhausted/smsExhausted flags record resend limits. Views exist only after
 * onActivityCreated, so a code read from an SMS before then waits in pendingChecksumText.
 */
package com.torlanix.module.login.checksum

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.base.router.args.RegisterMustFillPageInfo
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.base.router.args.toMemberZoneSetting
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ViewUtils
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.custom.AutoAdvanceInputView
import com.torlanix.base.views.custom.appendWithSpan
import com.torlanix.base.views.custom.formatWithSpan
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.id.IdManager
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.core.model.market.MarketType
import com.torlanix.core.shared.preferences.login.LoginPhoneShareprefs
import com.torlanix.core.ui.UnitConverter
import com.torlanix.data.config.VerifyCodeSmsType
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.memberzone.v2.MemberUtils
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.R
import com.torlanix.module.login.checksum.countdown.CountDownHandler
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.dagger.ComponentProvider
import com.torlanix.module.login.fragments.AbstractLoginFragment
import com.torlanix.module.login.helpers.AfterLoginHelper
import com.torlanix.module.login.helpers.RegisterMustFillInfoHolder
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.module.login.modes.view.LoginFBChecksumVerifyMode
import com.torlanix.module.login.ui.LoginChecksumButton
import com.torlanix.module.login.utils.LoginDialogUtils
import com.torlanix.module.login.utils.PasswordSetupDialog
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.LoginChecksumFragmentArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.routeargs.argsgen.ShopCustomerServiceFragmentEntryObj
import com.torlanix.routeargs.argsgen.toWebActivity
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.views.OptionsCheckGroup
import java.util.regex.Pattern

/**
 * 輸入驗證碼頁面
 */
class LoginChecksumFragment : AbstractLoginFragment() {
    /**
     * Created once per fragment instance. The same id goes to every analytics call and every
     * AfterLoginHelper call made from this screen, so they all carry one id.
     */
    private val idManagerId = IdManager.createId()

    companion object

    private lateinit var rootView: View
    private lateinit var btnNext: LoginChecksumButton
    private lateinit var btnFinishThenBindLine: TextView
    private lateinit var etChecksum: AutoAdvanceInputView
    private lateinit var tvNoReceiveSMS: TextView
    private lateinit var registerReminderMsg: TextView
    /**
     * Nullable because bindOptionsCheckGroup assigns it only for some new-registration flows.
     * While it stays null, submitChecksum sends the default opt-in value for all three opt-ins.
     */
    private var optionsCheckGroup: OptionsCheckGroup? = null
    private lateinit var openFlowLayout: LinearLayout
    private lateinit var resendVerifyCodeArea: LinearLayout
    private lateinit var resendSmsBtn: TextView
    private lateinit var resendDialBtn: TextView
    private lateinit var currentStatusTip: TextView

    /**
     * Only the limit dialogs set these flags to true, and nothing here resets them. Once a flag is
     * true, updateResendButtons and the end of the resend countdown stop re-enabling that button,
     * and isOverseaResendExhausted reads both flags.
     */
    private var dialExhausted = false
    private var smsExhausted = false
    private lateinit var progressBar: ProgressBar
    private var refereeInfo: RefereeInfo? = null
    /**
     * Holds a code read from an SMS that arrived before etChecksum was bound. bindViews applies it
     * and then clears it, and onActivityResult clears it when it can set the text at once.
     */
    private var pendingChecksumText: String = ""

    /**
     * Attached to the activity in onCreate, released in onDestroy, and handed to the repository
     * the view model uses for its requests.
     */
    private val recaptchaClient = NyRecaptchaClient()

    /**
     * Scoped to the activity, so other login fragments share its flags (login type, OTP state,
     * bind-line and mode flags). Its factory only runs the first time this property is read.
     */
    private val mainViewModel: LoginMainActivityViewModel by activityViewModels {
        createLoginViewModelFactory()
    }

    private val args: LoginChecksumFragmentArgs by routeArgs()

    /**
     * Fragment-scoped. Its factory calls createRepository, which reads the route args and
     * mainViewModel, so the first access must come after the fragment has its arguments and is
     * attached.
     */
    private val viewModel: LoginChecksumViewModel by viewModels {
        createChecksumViewModelFactory()
    }

    /**
     * Lazy because the helper needs requireContext(). It is first used from event handlers that
     * run while the fragment is attached.
     */
    private val afterLoginHelper: AfterLoginHelper by lazy { createAfterLoginHelper() }

    /**
     * Evaluated once, when the fragment is constructed. In the My market the dial-resend button is
     * hidden, and reaching the SMS limit shows the oversea dialog instead of offering a voice
     * call.
     */
    private val isMyMarket: Boolean = MarketType.from(
        NyConfigV2.getMarket()
    ) == MarketType.My

    /**
     * Injection runs before super.onAttach. loginActivity is assigned only when the host is a
     * FragmentActivity, and many dialogs and the keyboard calls below depend on it. ADJUST_RESIZE
     * makes the window resize when the soft keyboard opens.
     */
    override fun onAttach(context: Context) {
        ComponentProvider.getComponent().inject(this)
        if (context is FragmentActivity) {
            loginActivity = context
            loginActivity.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refereeInfo = RefereeInfo(requireContext()).load()
        // Sets the bind-phone or member-zone password mode on the shared view model before any
        // view reads those flags.
        applyVerifyTypeMode()
        // Starts the 15 s "not received" countdown as soon as the fragment is created; the link
        // stays disabled until that countdown finishes.
        noReceiveCountDown.post(noReceiveTimerTask)
        recaptchaClient.attach(loginActivity)
        startSmsUserConsent(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.login_checksum_fragment, container, false)
        // Observed per view lifecycle, so a recreated view registers a fresh observer. Each
        // login-complete event runs onLoginSuccess with that event's member-setting flag.
        mainViewModel.loginCompleteEvent.observe(viewLifecycleOwner) { complete ->
            onLoginSuccess(complete.shouldGoToMemberSetting)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views must be bound first, because the observers registered next update progressBar, the
        // resend buttons, currentStatusTip and etChecksum.
        bindViews(rootView)
        observeViewModel()
    }

    /**
     * Removes both timer runnables so they stop posting updates to views after destruction. It
     * then hides the keyboard and releases the reCAPTCHA client that was attached in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        noReceiveCountDown.removeCallbacks(noReceiveTimerTask)
        resendCountDown.removeCallbacks(resendTimerTask)
        ContextUtils.hideKeyboard(loginActivity, etChecksum)
        recaptchaClient.release()
    }

    override fun onPause() {
        super.onPause()
        ContextUtils.hideKeyboard(requireContext(), etChecksum)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen puts focus back on the code input and
        // reopens the keyboard.
        etChecksum.focusInput()
        ContextUtils.showKeyboard(requireContext(), etChecksum.getInputView())
    }

    /**
     * 15000 is the starting value for the "didn't receive SMS" hint. Each run writes
     * getRemainingSeconds() into the tip, and until isFinished() it reschedules itself 1000 ms
     * later and calls countDown(). When finished it restores the plain tip text, enables the link
     * that bindViews disabled, and resets the handler.
     */
    private val noReceiveCountDown = CountDownHandler(15000)
    private val noReceiveTimerTask: Runnable = object : Runnable {
        override fun run() {
            tvNoReceiveSMS.text = String.format(
                getString(R.string.login_checksum_no_receive_tip_with_retry_time),
                noReceiveCountDown.getRemainingSeconds().toString()
            )

            if (!noReceiveCountDown.isFinished()) {
                noReceiveCountDown.postDelayed(this, 1000)
                noReceiveCountDown.countDown()
            } else {
                tvNoReceiveSMS.text = getString(R.string.login_checksum_no_receive_tip)
                tvNoReceiveSMS.isEnabled = true
                noReceiveCountDown.reset()
                noReceiveCountDown.removeCallbacks(this)
            }
        }
    }

    /**
     * 30000 is the starting value for the resend cooldown. startCountDownEvent posts this task
     * after both resend buttons are disabled. When the countdown finishes, it re-enables only the
     * buttons whose exhausted flag is still false, resets the handler and clears the status tip.
     */
    private val resendCountDown = CountDownHandler(30000)
    private val resendTimerTask: Runnable = object : Runnable {
        override fun run() {
            currentStatusTip.text = String.format(
                getString(R.string.login_checksum_retry_time),
                resendCountDown.getRemainingSeconds().toString()
            )

            if (!resendCountDown.isFinished()) {
                resendCountDown.postDelayed(this, 1000)
                resendCountDown.countDown()
            } else {
                if (!dialExhausted) {
                    updateDialButtonState()
                }
                if (!smsExhausted) {
                    updateSmsButtonState()
                }
                resendCountDown.reset()
                resendCountDown.removeCallbacks(this)
                currentStatusTip.text = ""
            }
        }
    }

    /**
     * The login type comes from the shared activity view model, so this fragment's view model
     * follows whichever flow the activity is running.
     */
    private fun createChecksumViewModelFactory(): ViewModelProvider.Factory {
        return LoginChecksumViewModelFactory(
            createRepository(),
            LoginMainManager.getInstance(),
            mainViewModel.loginType
        )
    }

    private fun createLoginViewModelFactory(): ViewModelProvider.Factory {
        return LoginViewModelFactory(
            LoginMainActivityRepo(
                LoginPhoneShareprefs(
                    requireContext().applicationContext
                )
            ),
            PasswordSettingRepository()
        )
    }

    private fun createAfterLoginHelper(): AfterLoginHelper {
        return AfterLoginHelper(
            requireContext(),
            NyConfigV2.shopId,
            mCompositeDisposableHelper
        )
    }

    /**
     * Combines viewModel.countryCode and viewModel.cellPhone through a format resource. The same
     * text appears in the header, the resend-SMS dialog title and the dialing dialog title.
     */
    private fun getPhoneNumberText(): String {
        return String.format(
            getString(R.string.login_phone_number_with_country_code_format),
            viewModel.countryCode,
            viewModel.cellPhone
        )
    }

    /**
     * If loadingHelper has a progress dialog it is dismissed; otherwise the inline progress bar in
     * this layout is hidden.
     */
    private fun hideProgressBar() {
        if (loadingHelper.progressDialog != null) loadingHelper.dismiss()
        else progressBar.visibility = View.GONE
    }

    private fun showProgressBar() {
        if (loadingHelper.progressDialog != null) loadingHelper.show()
        else progressBar.visibility = View.VISIBLE
    }

    /**
     * Shows the red "all attempts used" tip when isOverseaResendExhausted() is true, then
     * re-enables each button whose flag is still false. It never disables a button, so the limit
     * dialogs call disableResendSms or disableResendDial right after it.
     */
    private fun updateResendButtons() {
        if (isOverseaResendExhausted()) {
            currentStatusTip.text = getString(R.string.login_checksum_oversea_all_overtimes)
            currentStatusTip.setTextColor(
                ContextCompat.getColor(
                    loginActivity,
                    com.torlanix.R.color.oversea_overtimes_hint_text
                )
            )
        }
        if (!dialExhausted) {
            updateDialButtonState()
        }
        if (!smsExhausted) {
            updateSmsButtonState()
        }
    }

    /**
     * Closing this dialog sends the user back to the login main page, unlike the service error
     * dialog, which only dismisses.
     */
    private fun showChecksumFailDialog(msg: String) {
        LoginDialogUtils.showOneButtonDialog(
            loginActivity,
            "",
            msg,
            { dialog, _ ->
                dialog.dismiss()
                navigateToLoginMain()
            },
            null
        )
    }

    /**
     * BindPhoneAndSetPassword goes on to the set-password page without a toast. Every other verify
     * type shows the success toast and then pops back through the activity's back dispatcher.
     */
    private fun onVerifySuccess() {
        val verifyType = args.verifyType.let {
            LoginChecksumVerifyType.from(it)
        }
        if (verifyType == LoginChecksumVerifyType.BindPhoneAndSetPassword) {
            navigateToSetPassword()
            return
        }
        context?.let {
            ContextUtils.showToast(it, requireContext().getString(R.string.login_checksum_verify_phone_success))
        }
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Only the first matching flag in the when is tracked. OTP login is the only branch that uses
     * trackOtpLoginStatus, with the OTP elapsed time and without idManagerId. The user phone and
     * member info are recorded for every flow, even when no branch matched.
     */
    private fun onLoginSuccess(shouldGoToMemberSetting: Boolean) {
        val elapsedTime = loginTimeRecorder.elapsedTime
        when {
            mainViewModel.isFacebookLogin -> {
                AnalyticsManager.getInstance()
                    .trackLoginStatus(
                        getString(com.torlanix.module.base.R.string.fa_login_method_facebook),
                        getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                        elapsedTime,
                        idManagerId
                    )
            }
            mainViewModel.isLineLogin -> {
                AnalyticsManager.getInstance()
                    .trackLoginStatus(
                        getString(com.torlanix.module.base.R.string.fa_login_method_line),
                        getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                        elapsedTime,
                        idManagerId
                    )
            }
            mainViewModel.isShopAccountLogin -> {
                AnalyticsManager.getInstance()
                    .trackLoginStatus(
                        getString(com.torlanix.module.base.R.string.fa_login_method_shop_account),
                        getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                        elapsedTime,
                        idManagerId
                    )
            }
            mainViewModel.isOtpRegister -> {
                AnalyticsManager.getInstance()
                    .trackLoginStatus(
                        getString(com.torlanix.module.base.R.string.fa_login_method_phone),
                        getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                        elapsedTime,
                        idManagerId
                    )
            }
            mainViewModel.isOtpLogin -> {
                val otpElapsedTime = loginTimeRecorder.otpElapsedTime
                AnalyticsManager.getInstance()
                    .trackOtpLoginStatus(
                        getString(com.torlanix.module.base.R.string.fa_login_method_phone),
                        getString(com.torlanix.module.base.R.string.fa_login_status_finish),
                        otpElapsedTime
                    )
            }
        }
        AnalyticsManager.getInstance()
            .setUserPhone(viewModel.countryCode, viewModel.cellPhone)
        // ifEmpty turns an empty member code, phone or country code into null before it reaches
        // updateUserInfo.
        context?.let { ctx ->
            AnalyticsManager.getInstance()
                .updateUserInfo(
                    ctx,
                    MemberHelper(ctx)
                        .getMemberCode()
                        .ifEmpty { null },
                    viewModel.cellPhone.ifEmpty { null },
                    viewModel.countryCode.ifEmpty { null }
                )
        }
        // Saves the verified phone, country code and country id in LoginPhoneShareprefs for every
        // successful login.
        loginPhonePrefs.cellPhone = viewModel.cellPhone
        loginPhonePrefs.countryCode = viewModel.countryCode
        loginPhonePrefs.countryId = viewModel.countryId

        // In OTP registration with shouldSetPassword, completeLogin is left to the password
        // dialog's callbacks. Any other OTP registration completes at once and may open member
        // settings. Every other flow only calls completeLogin.
        if (mainViewModel.isOtpRegister) {
            if (mainViewModel.otpState.shouldSetPassword) {
                showPasswordSetupDialog(shouldGoToMemberSetting)
            } else {
                mainViewModel.completeLogin()
                if (shouldGoToMemberSetting) {
                    navigateToMemberSetting()
                }
            }
        } else {
            mainViewModel.completeLogin()
        }
    }

    /**
     * The shake runs first. The error text is shown only when the animation ends, so the message
     * appears after the motion stops.
     */
    private fun showVerifyErrorAnimated(message: String) {
        etChecksum.shake(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                etChecksum.showError(message)
            }
        })
    }

    /**
     * The disabled CMS style is applied and the click is blocked together. updateDialButtonState
     * undoes both unless the My market has hidden the button.
     */
    private fun disableResendDial() {
        CmsColor.getInstance().applyDisabledStyle(resendDialBtn)
        resendDialBtn.isEnabled = false
    }

    /**
     * Has one OK button that only dismisses. The negative label is empty and its listener is null.
     */
    private fun showDialNotReceivedDialog() {
        LoginDialogUtils.showTwoButtonDialog(
            loginActivity,
            getString(R.string.login_checksum_dialing_dialog_not_received_call),
            getString(R.string.login_checksum_dial_not_received_message),
            getString(com.torlanix.R.string.ok),
            { dialog, _ ->
                dialog.dismiss()
            },
            "",
            null,
            null
        )
    }

    private fun disableResendSms() {
        CmsColor.getInstance().applyDisabledStyle(resendSmsBtn)
        resendSmsBtn.isEnabled = false
    }

    /**
     * The keyboard is hidden before reading the code. The member-zone password path calls a
     * separate verify method with only the code and referee info, and does not clear the previous
     * error. Every other path clears it and sends three opt-ins. Each opt-in falls back to
     * isDefaultOptIn when the options group was never bound; with a null group and isDefaultOptIn
     * true, email, SMS and push are all true.
     */
    private fun submitChecksum() {
        ContextUtils.hideKeyboard(loginActivity, etChecksum)
        val checksumText = etChecksum.getText()
        val isDefaultOptIn = MemberUtils.isDefaultOptIn(RegisterMustFillInfoHolder.getRegistrationSettingMember())

        val optionsStatus = optionsCheckGroup?.getOptionsStatus()

        if (LoginChecksumVerifyType.from(args.verifyType) ==
            LoginChecksumVerifyType.SetPasswordFromMemberZone
        ) {
            viewModel.verifyChecksumForSetPassword(
                checksumText,
                refereeInfo
            )
        } else {
            etChecksum.clearError()
            viewModel.verifyChecksum(
                args.isOpenFlow,
                checksumText,
                refereeInfo,
                mainViewModel.isSettingPassword,
                optionsStatus?.isEmailOptIn ?: isDefaultOptIn,
                optionsStatus?.isSmsOptIn ?: isDefaultOptIn,
                optionsStatus?.isPushOptIn ?: isDefaultOptIn
            )
        }
    }

    /**
     * "Received code" only dismisses. "Not received" opens the follow-up dialog before dismissing
     * this one.
     */
    private fun showDialingDialog() {
        LoginDialogUtils.showTwoButtonDialog(
            loginActivity,
            getString(R.string.login_checksum_dialing_dialog_title) +
                    "\n" +
                    getPhoneNumberText(),
            getString(R.string.login_checksum_dialing_dialog_message),
            getString(R.string.login_checksum_dialing_dialog_received_code),
            { dialog, _ ->
                dialog.dismiss()
            },
            getString(R.string.login_checksum_dialing_dialog_not_received),
            { dialog, _ ->
                showDialNotReceivedDialog()
                dialog.dismiss()
            },
            null
        )
    }

    /**
     * In the My market the dial button is set to GONE, and nothing in this class makes it visible
     * again. Elsewhere it gets the secondary style and is enabled.
     */
    private fun updateDialButtonState() {
        if (isMyMarket) {
            resendDialBtn.visibility = View.GONE
        } else {
            CmsColor.getInstance().applySecondaryStyle(resendDialBtn)
            resendDialBtn.isEnabled = true
        }
    }

    private fun updateSmsButtonState() {
        CmsColor.getInstance().applySecondaryStyle(resendSmsBtn)
        resendSmsBtn.isEnabled = true
    }

    /**
     * Both buttons mark SMS as exhausted before calling updateResendButtons, so the exhausted tip
     * shows and the SMS button is not re-enabled; disableResendSms then greys it out. The second
     * button also opens the shop customer-service web page.
     */
    private fun showOverseaResendLimitDialog() {
        LoginDialogUtils.showTwoButtonDialog(
            loginActivity,
            getString(R.string.login_checksum_stop_resend_verify_code_for_oversea),
            getString(R.string.login_checksum_stop_resend_verify_code_for_oversea_message),
            getString(R.string.login_checksum_oversea_overtimes_confirm),
            { dialog, _ ->
                smsExhausted = true
                updateResendButtons()
                disableResendSms()
                dialog.dismiss()
            },
            getString(R.string.login_checksum_resend_limit_to_customer_service),
            { dialog, _ ->
                smsExhausted = true
                updateResendButtons()
                disableResendSms()
                NyRouteDestinations
                    .toWebActivity(
                        WebActivityArgs(
                            ShopCustomerServiceFragmentEntryObj.key
                        )
                    )
                    .navigate(loginActivity)
                dialog.dismiss()
            },
            null
        )
    }

    /**
     * True when both channels are used up, or in the My market when SMS alone is, because there
     * the dial button is hidden. For example, My market with smsExhausted true and dialExhausted
     * false gives true; any other market with the same flags gives false.
     */
    private fun isOverseaResendExhausted(): Boolean =
        (smsExhausted && dialExhausted) || (isMyMarket && smsExhausted)

    /**
     * Both buttons mark SMS as exhausted. The positive button also asks the view model to place a
     * voice call (resendDial), so the code can still arrive by phone.
     */
    private fun showExceedSmsLimitDialog() {
        LoginDialogUtils.showTwoButtonDialog(
            loginActivity,
            getString(R.string.login_checksum_exceed_sms_limit_dialog_title),
            getString(R.string.login_checksum_exceed_sms_limit_dialog_message),
            getString(R.string.login_checksum_exceed_sms_limit_dialog_dial_btn),
            { dialog, _ ->
                smsExhausted = true
                updateResendButtons()
                disableResendSms()
                viewModel.resendDial()
                dialog.dismiss()
            },
            getString(R.string.login_process_cancel),
            { dialog, _ ->
                smsExhausted = true
                updateResendButtons()
                disableResendSms()
                dialog.dismiss()
            },
            null
        )
    }

    /**
     * Rounded corners are used unless the shop's custom UI config asks for square corners. This
     * affects the two GradientDrawable button styles below.
     */
    private fun shouldUseRoundedCorners(): Boolean =
        !NyConfigV2.CustomUi.isSquareCorner()

    /**
     * Needs both flags: only an OTP registration that also binds LINE shows the extra "finish then
     * bind LINE" button.
     */
    private fun isBindLineMode(): Boolean {
        return mainViewModel.isBindLine && mainViewModel.isOtpRegister
    }

    /**
     * Runs when the user taps the "not received" link, which hides itself in the same tap. The
     * phone text is captured once for the dialog title. Resending SMS asks for confirmation first,
     * while dial-resend calls the view model at once. Both buttons start enabled before the area
     * is shown.
     */
    private fun bindResendViews(view: View) {
        resendVerifyCodeArea = view.findViewById(R.id.resend_verify_code_area)
        resendSmsBtn = view.findViewById(R.id.resend_sms_btn)
        resendDialBtn = view.findViewById(R.id.resend_dial_btn)
        currentStatusTip = view.findViewById(R.id.current_status_tip)

        val phoneNumberText = getPhoneNumberText()

        resendSmsBtn.setOnClickListener {
            LoginDialogUtils.showTwoButtonDialog(
                loginActivity,
                getString(R.string.login_checksum_resend_dialog_title) +
                        "\n" +
                        phoneNumberText,
                getString(R.string.login_checksum_resend_dialog_message),
                getString(R.string.login_checksum_resend_dialog_positive_btn_text),
                { dialog, _ ->
                    viewModel.resendSms()
                    dialog.dismiss()
                },
                getString(R.string.login_process_cancel),
                { dialog, _ ->
                    dialog.dismiss()
                },
                null
            )
        }

        resendDialBtn.setOnClickListener {
            viewModel.resendDial()
        }

        updateSmsButtonState()
        updateDialButtonState()
        resendVerifyCodeArea.visibility = View.VISIBLE
    }

    /**
     * Does nothing when no registration setting member is held or when the context is not an
     * Activity. Otherwise it opens member settings with the phone, country code and phone password
     * from the view model.
     */
    private fun navigateToMemberSetting() {
        RegisterMustFillInfoHolder.getRegistrationSettingMember()?.let {
            val activity = context as? Activity
            if (activity != null) {
                NyRouteDestinations
                    .toMemberZoneSetting(
                        registerMustFillPageInfo = RegisterMustFillPageInfo(
                            false,
                            it
                        ),
                        isFromLine = mainViewModel.isFromLine,
                        cellPhone = viewModel.cellPhone,
                        countryCode = viewModel.countryCode,
                        phonePassword = viewModel.phonePassword
                    )
                    .navigate(activity)
            }
        }
    }

    /**
     * Each LiveData stream is tied to viewLifecycleOwner, so handlers only run while the view
     * exists and the bound lateinit views are set.
     */
    private fun observeViewModel() {
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                showProgressBar()
            } else {
                hideProgressBar()
            }
        }
        viewModel.startCountDownEvent.observe(viewLifecycleOwner) {
            // Posting the task starts the 30 s cooldown. Both resend buttons are disabled here,
            // and only the countdown's finished branch re-enables them.
            resendCountDown.post(resendTimerTask)
            disableResendSms()
            disableResendDial()
        }
        viewModel.resendButtonsEvent.observe(viewLifecycleOwner) {
            updateResendButtons()
        }
        // Cancels the cooldown early and clears the tip. Unlike a finished countdown, this does
        // not re-enable the resend buttons.
        viewModel.stopCountDownEvent.observe(viewLifecycleOwner) {
            stopResendCountdown()
        }
        viewModel.dialogEvent.observe(viewLifecycleOwner) { event ->
            handleDialogEvent(event)
        }

        viewModel.navEvent.observe(viewLifecycleOwner) { event ->
            handleNavEvent(event)
        }
        viewModel.resendStatusEvent.observe(viewLifecycleOwner) { event ->
            handleResendStatusEvent(event)
        }
        // Passes the referral code received by this screen's view model on to the shared activity
        // view model.
        viewModel.refCode.observe(viewLifecycleOwner) { refCode ->
            mainViewModel.setRefCode(refCode)
        }
        viewModel.lineBindingEvent.observe(viewLifecycleOwner) { event ->
            handleLineBindingEvent(event)
        }
    }

    private fun showServiceErrorDialog(msg: String) {
        LoginDialogUtils.showOneButtonDialog(
            loginActivity,
            "",
            msg,
            { dialog, _ ->
                dialog.dismiss()
            },
            null
        )
    }

    private fun showCodeSentToast() {
        context?.let {
            ContextUtils.showToast(
                it,
                requireContext().getString(com.torlanix.R.string.forget_member_card_verify_code_sent)
            )
        }
    }

    /**
     * Used for the not-ready state: white text on a cms_color_black_865 rectangle, with 5 dp
     * corners unless square corners are configured.
     */
    private fun setDisabledButtonStyle(view: TextView) {
        view.setTextColor(requireContext().getColor(com.torlanix.module.base.R.color.cms_color_white))
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(requireContext().getColor(com.torlanix.module.base.R.color.cms_color_black_865))
            if (shouldUseRoundedCorners()) {
                cornerRadius = UnitConverter.dpToPx(
                    5f,
                    view.context.resources.displayMetrics
                ).toFloat()
            }
        }
        view.background = background
    }

    /**
     * Used for the secondary button in bind-line mode: a 1 dp cms_color_black_865 outline, a white
     * fill and cms_color_black_40 text, with the same corner rule as the disabled style.
     */
    private fun setEnabledButtonStyle(view: TextView) {
        view.setTextColor(requireContext().getColor(com.torlanix.module.base.R.color.cms_color_black_40))
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(
                UnitConverter.dpToPx(1f, view.context.resources.displayMetrics),
                requireContext().getColor(com.torlanix.module.base.R.color.cms_color_black_865)
            )
            setColor(requireContext().getColor(com.torlanix.module.base.R.color.cms_color_white))
            if (shouldUseRoundedCorners()) {
                cornerRadius = UnitConverter.dpToPx(
                    5f,
                    view.context.resources.displayMetrics
                ).toFloat()
            }
        }
        view.background = background
    }

    /**
     * Facebook login uses its own drawable and white text; every other flow uses the CMS primary
     * style.
     */
    private fun setActiveButtonStyle(view: TextView) {
        if (mainViewModel.isFacebookLogin) {
            setFacebookButtonStyle(view)
        } else {
            CmsColor.getInstance().applyPrimaryStyle(view)
        }
    }

    private fun setDefaultButtonStyle(view: TextView) {
        CmsColor.getInstance().applySecondaryStyle(view)
    }

    /**
     * Any exception thrown while building or navigating the route falls back to a back press
     * through the activity's dispatcher.
     */
    private fun navigateToLoginMain() {
        try {
            withDefaultContainer(NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment))
                .navigate(activity)
        } catch (e: Exception) {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    /**
     * Acts only on request code 2 with RESULT_OK and non-null data. It reads the SMS message
     * extra, takes the first run of digits and keeps at most 4 characters. For example, "code
     * 123456" gives "1234", and a message with no digits gives "", which leaves the input empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2 && data != null && resultCode == Activity.RESULT_OK) {
            val message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
            if (message != null) {
                pendingChecksumText = (extractNumber(message) ?: "").take(4)
                // If the input is already bound, the code is written now and the pending value is
                // cleared. Otherwise bindViews applies it later.
                if (::etChecksum.isInitialized) {
                    etChecksum.setText(pendingChecksumText)
                    pendingChecksumText = ""
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the first maximal run of digits, or null when the text has none. For "ref 12 code
     * 3456" it returns "12".
     */
    private fun extractNumber(msg: String): String? {
        val numberRegexPattern = Pattern.compile("\\d+")
        val matcher = numberRegexPattern.matcher(msg)
        if (matcher.find()) {
            return matcher.group(0)
        }
        return null
    }

    /**
     * Logs a select-content analytics event for LINE binding under the login screen. It is called
     * only from the finish-then-bind-LINE button.
     */
    private fun logLineBindingEvent() {
        AnalyticsManager.getInstance().trackSelectContent(
            requireContext().getString(com.torlanix.module.base.R.string.fa_content_type_line_binding),
            null,
            null,
            requireContext().getString(com.torlanix.module.base.R.string.fa_login),
            null,
            null
        )
    }

    /**
     * The order matters. The phone text and reminder are bound first, etChecksum before the
     * buttons that updateSubmitButtons styles, and registerReminderMsg before the verify-type
     * block at the end hides it.
     */
    private fun bindViews(view: View) {
        progressBar = view.findViewById(R.id.progressbar)
        bindPhoneNumberText(view)
        bindRegisterReminder(view)

        tvNoReceiveSMS = view.findViewById(R.id.id_tv_no_receive_sms)
        tvNoReceiveSMS.setOnClickListener {
            ContextUtils.hideKeyboard(loginActivity, etChecksum)
            tvNoReceiveSMS.visibility = View.GONE
            bindResendViews(view)
        }
        // The link stays disabled until the 15 s hint countdown finishes and enables it.
        tvNoReceiveSMS.isEnabled = false

        etChecksum = view.findViewById(R.id.id_et_checksum)
        // The submit buttons become ready only at exactly 4 characters; 3 or 5 characters leave
        // them disabled.
        etChecksum.setOnValueChange { info: String ->
            updateSubmitButtons(isCodeReady = info.length == 4)
        }

        if (pendingChecksumText.isNotEmpty()) {
            etChecksum.setText(pendingChecksumText)
            pendingChecksumText = ""
        }

        btnNext = view.findViewById(R.id.id_btn_next)
        // In bind-line mode btnNext is the secondary action, so it starts with the outline style;
        // otherwise it starts with the disabled style. Either way it starts disabled.
        if (isBindLineMode()) {
            setEnabledButtonStyle(btnNext)
        } else {
            setDisabledButtonStyle(btnNext)
        }
        btnNext.isEnabled = false
        // Cell-phone verification wins over every other flag. After that, the first matching flow
        // in the chain picks the label, and Facebook login also switches the button into its
        // Facebook verify mode.
        if (mainViewModel.isCellPhoneVerify) {
            setNextButtonText(R.string.login_checksum_verify_button)
        } else {
            if (mainViewModel.isResetPassword) {
                setNextButtonText(R.string.login_checksum_nextstep)
            } else if (mainViewModel.isFacebookLogin) {
                btnNext.setLoginChecksumMode(LoginFBChecksumVerifyMode(loginActivity))
                setNextButtonText(com.torlanix.R.string.confirm_register)
            } else if (mainViewModel.isLineLogin) {
                setNextButtonText(com.torlanix.R.string.confirm_register)
            } else if (mainViewModel.isShopAccountLogin) {
                if (MemberUtils.isSkipMustFillPage(RegisterMustFillInfoHolder.getRegistrationSettingMember())) {
                    setNextButtonText(com.torlanix.R.string.confirm_register)
                } else {
                    setNextButtonText(R.string.login_checksum_nextstep)
                }
            } else if (mainViewModel.isOtpFlow) {
                // A finished password setup takes priority over the register and login labels. An
                // OTP flow that is none of these falls back to "next step".
                val buttonStringResId: Int = when {
                    mainViewModel.otpState.isPasswordSetCompleted -> R.string.login_checksum_completed
                    mainViewModel.isOtpRegister -> R.string.otp_register
                    mainViewModel.isOtpLogin || mainViewModel.isOtpReLogin -> R.string.otp_login
                    else -> R.string.login_checksum_nextstep
                }
                setNextButtonText(buttonStringResId)
            } else if (mainViewModel.isMemberRegister) {
                setNextButtonText(R.string.login_checksum_nextstep)
            } else {
                setNextButtonText(R.string.login_checksum_nextstep)
            }
        }

        // The click goes through ViewUtils' throttle listener with a 1000 ms window before
        // submitting.
        ViewUtils.setOnThrottleClickListener(btnNext, 1000L) {
            submitChecksum()
        }
        bindBindLineButton(view)
        // A pending code applied above skipped the guarded update, so the buttons follow it here.
        updateSubmitButtons(isCodeReady = etChecksum.getText().length == 4)

        // Opt-in choices appear only for a new-member path: not an open flow, not an already
        // successful login, the must-fill page skipped, and no logged-in user.
        if (!args.isOpenFlow &&
            !args.isLoginSuccess &&
            MemberUtils.isSkipMustFillPage(RegisterMustFillInfoHolder.getRegistrationSettingMember()) &&
            !LoginStatusHelper.isLoggedIn()) {
            bindOptionsCheckGroup(view)
        }

        // The open-flow layout is shown only when the open flow comes from Facebook, shop account
        // or LINE login.
        if (args.isOpenFlow) {
            if (mainViewModel.isFacebookLogin ||
                mainViewModel.isShopAccountLogin ||
                mainViewModel.isLineLogin
            ) {
                openFlowLayout = view.findViewById(R.id.layout_open_flow)
                openFlowLayout.visibility = View.VISIBLE
            }
        }

        // Both bind-phone types show the verify-phone title, hide the register reminder and
        // retitle the top bar.
        when (LoginChecksumVerifyType.from(args.verifyType)) {
            LoginChecksumVerifyType.BindPhone,
            LoginChecksumVerifyType.BindPhoneAndSetPassword -> {
                view.findViewById<TextView>(R.id.verify_phone_title).visibility = View.VISIBLE
                registerReminderMsg.visibility = View.GONE
                setTopBarTitle(requireContext().getString(R.string.login_checksum_topbar_title_input_verify_code))
            }
            else -> {}
        }
    }

    /**
     * Only the phone number part is bold; the surrounding sentence comes from a format resource
     * with a span placeholder.
     */
    private fun bindPhoneNumberText(view: View) {
        val phoneNumberTextView =
            view.findViewById<View>(R.id.id_layout_phone).findViewById<TextView>(R.id.id_tv_phone_num)
        val phoneNumberText = getPhoneNumberText()
        val boldPhoneNumberText = SpannableStringBuilder().appendWithSpan(
            phoneNumberText,
            StyleSpan(Typeface.BOLD)
        )
        phoneNumberTextView.text = getString(R.string.login_checksum_sent_to_phone_num)
            .formatWithSpan(boldPhoneNumberText)
    }

    /**
     * Outside bind-line mode the button is hidden and the method returns before any styling. In
     * bind-line mode it forces the not-ready styling now that this view is assigned. Its click
     * sets the bind-after-finish flag on the shared view model before submitting the code.
     */
    private fun bindBindLineButton(view: View) {
        btnFinishThenBindLine = view.findViewById(R.id.id_btn_finish_and_bind_line)
        if (!isBindLineMode()) {
            btnFinishThenBindLine.visibility = View.GONE
            return
        }
        btnFinishThenBindLine.visibility = View.VISIBLE
        updateSubmitButtons(isCodeReady = false)
        ViewUtils.setOnThrottleClickListener(btnFinishThenBindLine, 1000L) {
            logLineBindingEvent()
            mainViewModel.setBindLineAfterFinish(true)
            submitChecksum()
        }
    }

    private fun setNextButtonText(@StringRes wording: Int) {
        btnNext.text = requireContext().getString(wording)
    }

    private fun setFacebookButtonStyle(view: TextView) {
        view.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_facebook_login_btn)
        view.setTextColor(requireContext().getColor(com.torlanix.module.base.R.color.cms_color_white))
    }

    /**
     * Shown only for Facebook, shop-account or OTP registration. Separate opt-ins are used only
     * for Facebook login when the registration setting enables the split; a null member gives
     * false. Every box starts checked or unchecked according to the default opt-in.
     */
    private fun bindOptionsCheckGroup(view: View) {
        if (mainViewModel.isFacebookLogin ||
            mainViewModel.isShopAccountLogin ||
            mainViewModel.isOtpRegister) {
            val memberData = RegisterMustFillInfoHolder.getRegistrationSettingMember()
            val isDefaultOptIn = MemberUtils.isDefaultOptIn(memberData)

            optionsCheckGroup = view.findViewById<OptionsCheckGroup>(R.id.options_check_group)
                .apply {
                    visibility = View.VISIBLE
                    setup(
                        OptionsCheckGroup.Mode.Notify,
                        mainViewModel.isFacebookLogin &&
                                memberData?.registrationSettingEntity?.isEnableOptInSplit ?: false
                    )
                    setAllChecked(isDefaultOptIn)
                }
        }
    }

    /**
     * Maps the route's verify type to the type and SMS type the repository uses. CellPhoneVerify
     * and both bind-phone types become Register; ForceSetPassword and SetPasswordFromMemberZone
     * become ResetPassword. Login keeps its type with the LOGIN_MEMBER SMS type, and any other
     * type keeps its own value with an empty SMS type.
     */
    private fun createRepository(): LoginChecksumRepository {
        var verifyType = LoginChecksumVerifyType.from(args.verifyType)
        var entryVerifyType: LoginChecksumVerifyType? = null
        var smsType = ""
        when (verifyType) {
            LoginChecksumVerifyType.Register -> {
                verifyType = LoginChecksumVerifyType.Register
                smsType = VerifyCodeSmsType.REGISTER_MEMBER.value
            }
            LoginChecksumVerifyType.CellPhoneVerify -> {
                entryVerifyType = LoginChecksumVerifyType.CellPhoneVerify
                verifyType = LoginChecksumVerifyType.Register
                smsType = VerifyCodeSmsType.REGISTER_MEMBER.value
            }
            LoginChecksumVerifyType.ForceSetPassword -> {
                verifyType = LoginChecksumVerifyType.ResetPassword
                smsType = VerifyCodeSmsType.MEMBER_PASSWORD.value
            }
            LoginChecksumVerifyType.ResetPassword -> {
                verifyType = LoginChecksumVerifyType.ResetPassword
                smsType = VerifyCodeSmsType.MEMBER_PASSWORD.value
            }
            LoginChecksumVerifyType.Login -> {
                smsType = VerifyCodeSmsType.LOGIN_MEMBER.value
            }
            LoginChecksumVerifyType.BindPhone,
            LoginChecksumVerifyType.BindPhoneAndSetPassword -> {
                verifyType = LoginChecksumVerifyType.Register
                smsType = VerifyCodeSmsType.MEMBER_PASSWORD.value
            }
            LoginChecksumVerifyType.SetPasswordFromMemberZone -> {
                verifyType = LoginChecksumVerifyType.ResetPassword
                smsType = VerifyCodeSmsType.MEMBER_PASSWORD.value
            }
            else -> {}
        }

        // entryVerifyType differs from verifyType only for CellPhoneVerify, which is sent as entry
        // CellPhoneVerify with verify type Register. Null phone, country code and password args
        // become empty strings.
        return LoginChecksumRepository(
            args.countryCode ?: "",
            args.isFromPhoneNumberLoginPage,
            args.phoneNumber ?: "",
            args.loginPassword ?: "",
            mainViewModel.otpState.shouldSetPassword,
            mainViewModel.isPasswordFinished,
            args.phonePassword ?: "",
            verifyType,
            entryVerifyType ?: verifyType,
            smsType,
            recaptchaClient,
            MemberHelper(context),
            mainViewModel.isCellPhoneVerify
        )
    }

    /**
     * Tapping the reminder opens the register-reminder page through SchemeRouter with the current
     * context.
     */
    private fun bindRegisterReminder(view: View) {
        registerReminderMsg = view.findViewById(R.id.tv_register_reminder_msg)
        registerReminderMsg.setOnClickListener {
            SchemeRouter.openRegisterReminder(context)
        }
    }

    /**
     * Called from onCreate, before any view is bound, so the button labels and flags read later
     * already see the bind-phone or member-zone password mode.
     */
    private fun applyVerifyTypeMode() {
        when (LoginChecksumVerifyType.from(args.verifyType)) {
            LoginChecksumVerifyType.BindPhone,
            LoginChecksumVerifyType.BindPhoneAndSetPassword -> {
                mainViewModel.setBindPhoneMode(true)
            }
            LoginChecksumVerifyType.SetPasswordFromMemberZone -> {
                mainViewModel.setMemberZonePasswordMode(true)
            }
            else -> {
                // No mode change
            }
        }
    }

    /**
     * The binding error is only reported. Confirming the dialog still continues the normal
     * after-login flow with the same status and referee info.
     */
    private fun showLineBindingErrorDialog(message: String, loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        DialogUtils.showConfirmDialog(context, message) { _, _ ->
            afterLoginHelper.proceedAfterLogin(
                loginStatus,
                refereeInfo,
                idManagerId
            )
        }
    }

    /**
     * A verify error is shown inline on the input. Normal errors and checksum failures return to
     * the login main page once dismissed, while a service error only closes its dialog.
     */
    private fun handleDialogEvent(event: ChecksumDialogEvent) {
        when (event) {
            is ChecksumDialogEvent.VerifyError -> showVerifyErrorAnimated(event.message)
            is ChecksumDialogEvent.NormalError -> showNormalErrorDialog(event.message)
            is ChecksumDialogEvent.ServiceError -> showServiceErrorDialog(event.message)
            is ChecksumDialogEvent.ChecksumFail ->
                showChecksumFailDialog(event.message)
        }
    }

    /**
     * All three LINE-binding outcomes end in proceedAfterLogin; they differ only in the dialog
     * shown first.
     */
    private fun handleLineBindingEvent(event: ChecksumLineBindingEvent) {
        when (event) {
            is ChecksumLineBindingEvent.LineBindingError -> {
                showLineBindingErrorDialog(event.message, event.loginStatus, event.refereeInfo)
            }
            is ChecksumLineBindingEvent.LineBindingSuccess -> {
                showLineBindingSuccessDialog(event.loginStatus, event.refereeInfo)
            }
            is ChecksumLineBindingEvent.LineBindingEmpty -> {
                showEcouponBindingEmptyDialog(event.loginStatus, event.refereeInfo)
            }
        }
    }

    private fun showEcouponBindingEmptyDialog(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        val message = requireContext().getString(R.string.login_checksum_ecoupon_binding_empty)
        DialogUtils.showConfirmDialog(context, message) { _, _ ->
            afterLoginHelper.proceedAfterLogin(
                loginStatus,
                refereeInfo,
                idManagerId
            )
        }
    }

    /**
     * proceedAfterLogin is tied to the dismiss listener rather than the button, so it runs however
     * the dialog closes. The 280 dp width and round background are applied after show().
     */
    fun showLineBindingSuccessDialog(loginStatus: LoginStatus, refereeInfo: RefereeInfo?) {
        val width: Int = UnitConverter.dpToPx(280f, resources.displayMetrics)

        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.login_coupon_binding_success_dialog, null)

        val dialog = DialogUtils.createCustomDialog(context, dialogView)

        dialogView.findViewById<TextView>(R.id.login_coupon_binding_dialog_positive_btn)?.let { positiveBtn ->
            CmsColor.getInstance().applyPrimaryStyle(positiveBtn)
            positiveBtn.setOnClickListener { dialog.dismiss() }
        }

        dialog.setOnDismissListener {
            afterLoginHelper.proceedAfterLogin(
                loginStatus,
                refereeInfo,
                idManagerId
            )
        }

        dialog.show()
        dialog.window?.setBackgroundDrawableResource(com.torlanix.R.drawable.bg_round_dialog)
        dialog.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Routes each navigation event. CompleteUpdateCellPhone goes through onVerifySuccess, and
     * DoAfterLogin hands the login status and the route's phone details to AfterLoginHelper.
     */
    private fun handleNavEvent(event: ChecksumNavEvent) {
        when (event) {
            ChecksumNavEvent.ToSettingPasswordPage ->
                navigateToSetPassword()
            ChecksumNavEvent.ToLoginMainPage ->
                navigateToLoginMain()
            ChecksumNavEvent.CompleteUpdateCellPhone ->
                onVerifySuccess()
            is ChecksumNavEvent.DoAfterLogin -> {
                afterLoginHelper.doAfterLogin(
                    event.loginStatus,
                    event.refereeInfo,
                    idManagerId,
                    mainViewModel.isFromLine,
                    args.phoneNumber ?: "",
                    args.countryCode ?: "",
                    args.isFromPhoneNumberLoginPage
                )
            }
        }
    }

    /**
     * Reaching the SMS limit branches by market in handleResendLimit. Reaching the dial limit
     * always shows the dial-limit dialog.
     */
    private fun handleResendStatusEvent(event: ResendStatusEvent) {
        when (event) {
            ResendStatusEvent.Dialing -> showDialingDialog()
            ResendStatusEvent.ResentSuccess -> showCodeSentToast()
            ResendStatusEvent.SmsOverTimes -> handleResendLimit()
            ResendStatusEvent.DialOverTimes -> showDialLimitDialog()
        }
    }

    private fun stopResendCountdown() {
        resendCountDown.reset()
        resendCountDown.removeCallbacks(resendTimerTask)
        currentStatusTip.text = ""
    }

    /**
     * Like the checksum-fail dialog, dismissing this one sends the user back to the login main
     * page.
     */
    private fun showNormalErrorDialog(msg: String) {
        LoginDialogUtils.showOneButtonDialog(
            loginActivity,
            "",
            msg,
            { dialog, _ ->
                dialog.dismiss()
                navigateToLoginMain()
            },
            null
        )
    }

    /**
     * "Set password" records the choice together with the member-setting flag, then opens the
     * set-password page. The other action completes login and may open member settings, the same
     * as the no-password branch of onLoginSuccess.
     */
    private fun showPasswordSetupDialog(shouldGoToMemberSetting: Boolean) {
        PasswordSetupDialog.show(
            requireContext(),
            {
                mainViewModel.updatePasswordSetup(true, shouldGoToMemberSetting)
                navigateToSetPassword()
            },
            {
                mainViewModel.completeLogin()
                if (shouldGoToMemberSetting) {
                    navigateToMemberSetting()
                }
            }
        )
    }

    /**
     * Returns early until bindBindLineButton has assigned the LINE button, which is why bindViews
     * calls it again after binding. In bind-line mode a ready code makes the LINE button primary
     * and btnNext secondary, both enabled; a code that is not ready disables both, with btnNext
     * keeping the outline style. In other flows only btnNext changes.
     */
    private fun updateSubmitButtons(isCodeReady: Boolean) {
        if (!::btnFinishThenBindLine.isInitialized) return

        if (isCodeReady) {
            if (isBindLineMode()) {
                btnFinishThenBindLine.isEnabled = true
                setActiveButtonStyle(btnFinishThenBindLine)
                setDefaultButtonStyle(btnNext)
            } else {
                setActiveButtonStyle(btnNext)
            }
            btnNext.isEnabled = true
        } else {
            if (isBindLineMode()) {
                btnFinishThenBindLine.isEnabled = false
                setDisabledButtonStyle(btnFinishThenBindLine)
                setEnabledButtonStyle(btnNext)
            } else {
                setDisabledButtonStyle(btnNext)
            }
            btnNext.isEnabled = false
        }
    }

    /**
     * The My market gets the oversea dialog, which offers customer service. Other markets get the
     * dialog that offers a voice call instead.
     */
    private fun handleResendLimit() {
        if (isMyMarket) {
            showOverseaResendLimitDialog()
        } else {
            showExceedSmsLimitDialog()
        }
    }

    /**
     * Only dialExhausted is set here. The SMS button is still managed by its own flag, so SMS
     * resends stay available until the SMS limit is reached.
     */
    private fun showDialLimitDialog() {
        LoginDialogUtils.showTwoButtonDialog(
            loginActivity,
            getString(R.string.login_checksum_exceed_dial_limit_dialog_title),
            getString(R.string.login_checksum_exceed_dial_limit_dialog_message),
            getString(R.string.login_checksum_oversea_overtimes_confirm),
            { dialog, _ ->
                dialExhausted = true
                updateResendButtons()
                disableResendDial()
                dialog.dismiss()
            },
            "",
            null,
            null
        )
    }

    /**
     * The last flag tells the set-password page whether it was reached through
     * BindPhoneAndSetPassword. A containerId of -1 uses the default container; any other value is
     * set as the fragment container.
     */
    private fun navigateToSetPassword() {
        val navEntry = NyRouteDestinations.toSetPassword(
            viewModel.countryCode,
            viewModel.phonePassword,
            viewModel.cellPhone,
            args.isLoginSuccess,
            args.isOpenFlow,
            (
                    LoginChecksumVerifyType.from(args.verifyType) ==
                            LoginChecksumVerifyType.BindPhoneAndSetPassword
                    )
        )

        if (args.containerId == -1) {
            withDefaultContainer(navEntry).navigate(loginActivity)
        } else {
            navEntry.withContainer(
                args.containerId
            ).navigate(loginActivity)
        }
    }

    /**
     * Adds the given fragment container id to the route's info without changing the destination.
     */
    private fun RouteMeta.withContainer(containerId: Int): RouteMeta {
        return withInfo {
            fragment {
                container(containerId)
            }
        }
    }
}
