/*
 * Turns the verification page's actions into repository calls, and the server's answers into
 * one-shot events the page observes. Every call goes through the private call helper, which raises
 * isLoading, runs the request on the io scheduler and delivers the answer on the main thread. It
 * then maps returnCode: Success runs the caller's success step, other codes get a dialog or the
 * OverTimes handler, and a thrown error becomes a NormalError dialog. Subscriptions share one
 * CompositeDisposable that is cleared with the view model, so answers arriving after that are
 * dropped.
 */
package com.torlanix.module.login.checksum

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.data.model.login.VerifyCodeResponse
import com.torlanix.module.login.LoginType
import com.torlanix.module.login.config.LoginStatus
import com.torlanix.module.login.manager.LoginMainManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Checks the code the user typed and resends it, turning the server's answers into page events. */
class LoginChecksumViewModel(
    private val repo: LoginChecksumRepository,
    private val manager: LoginMainManager,
    private val loginType: LoginType,
) : ViewModel() {

    val countryCode: String get() = repo.countryCode
    val cellPhone: String get() = repo.phoneNumber
    /**
     * 0 when the manager's countryProfiles has no entry with this code, as before profiles are
     * loaded.
     */
    val countryId: Int get() = manager.countryIdOf(repo.countryCode)
    val phonePassword: String get() = repo.phonePassword

    /**
     * Owns every subscription started by call; see onCleared.
     */
    private val disposables = CompositeDisposable()
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    /**
     * Fired after a successful resend; stopCountDownEvent fires after an OverTimes answer to a
     * resend.
     */
    val startCountDownEvent = SingleLiveEvent<Unit>()
    val resendButtonsEvent = SingleLiveEvent<Unit>()
    val stopCountDownEvent = SingleLiveEvent<Unit>()
    val dialogEvent = SingleLiveEvent<ChecksumDialogEvent>()
    val navEvent = SingleLiveEvent<ChecksumNavEvent>()
    val resendStatusEvent = SingleLiveEvent<ResendStatusEvent>()
    /**
     * Set whenever a verify answer carries a refCode, before the answer is routed, so it fires on
     * every branch below.
     */
    val refCode = SingleLiveEvent<String>()
    val lineBindingEvent = SingleLiveEvent<ChecksumLineBindingEvent>()

    /**
     * A right code logs in or registers (or, for phone binding, completes it; for a password reset
     * or a flow that sets a password, goes on to the password page). A wrong or short code shakes
     * the field; an expired one ends the flow back at the login page.
     */
    fun verifyChecksum(
        isOpenFlow: Boolean,
        checksum: String,
        refereeInfo: RefereeInfo?,
        isSettingPassword: Boolean,
        emailOptIn: Boolean,
        smsOptIn: Boolean,
        pushOptIn: Boolean,
    ) {
        call(repo.verify(checksum, refereeInfo, emailOptIn, smsOptIn, pushOptIn)) { answer ->
            answer.refCode?.let { refCode.value = it }
            when {
                // Checked first: an entry through cell-phone verification, or a registration whose
                // answer has no member code, ends as a phone update even when isSettingPassword is
                // true.
                repo.entryVerifyType == LoginChecksumVerifyType.CellPhoneVerify ||
                    (repo.verifyType == LoginChecksumVerifyType.Register && answer.memberCode == null) ->
                    navEvent.value = ChecksumNavEvent.CompleteUpdateCellPhone
                // Reached only when the first branch fails, so a reset or set-password flow goes
                // to the password page without logging in.
                repo.verifyType == LoginChecksumVerifyType.ResetPassword || isSettingPassword ->
                    navEvent.value = ChecksumNavEvent.ToSettingPasswordPage
                else -> onLoggedIn(answer, refereeInfo)
            }
        }
    }

    fun verifyChecksumForSetPassword(checksum: String, refereeInfo: RefereeInfo?) {
        // Opt-ins are all false; any Success answer goes to the password page without looking at
        // memberCode or couponBinding.
        call(repo.verify(checksum, refereeInfo, false, false, false)) {
            navEvent.value = ChecksumNavEvent.ToSettingPasswordPage
        }
    }

    fun resendSms() = resend("sms", ResendStatusEvent.ResentSuccess, ResendStatusEvent.SmsOverTimes)

    fun resendDial() = resend("dial", ResendStatusEvent.Dialing, ResendStatusEvent.DialOverTimes)

    private fun resend(channel: String, sent: ResendStatusEvent, overTimes: ResendStatusEvent) {
        // Only an OverTimes answer runs this block; other failure codes show dialogs from call and
        // leave the countdown running.
        call(repo.resend(channel), onOverTimes = {
            stopCountDownEvent.value = Unit
            resendStatusEvent.value = overTimes
        }) {
            startCountDownEvent.value = Unit
            resendStatusEvent.value = sent
        }
    }

    private fun onLoggedIn(answer: VerifyCodeResponse, refereeInfo: RefereeInfo?) {
        // A missing memberCode becomes an empty string rather than failing.
        val status = LoginStatus(answer.memberCode ?: "", answer.isNewMember, loginType)
        // Success, Empty and Error each set lineBindingEvent and fire no navEvent; any other
        // value, null included, navigates straight to DoAfterLogin.
        lineBindingEvent.value = when (answer.couponBinding) {
            "Success" -> ChecksumLineBindingEvent.LineBindingSuccess(status, refereeInfo)
            "Empty" -> ChecksumLineBindingEvent.LineBindingEmpty(status, refereeInfo)
            "Error" -> ChecksumLineBindingEvent.LineBindingError(answer.message ?: "", status, refereeInfo)
            else -> {
                navEvent.value = ChecksumNavEvent.DoAfterLogin(status, refereeInfo)
                // Leaves the function, so no value is assigned to lineBindingEvent on this path.
                return
            }
        }
    }

    private fun call(
        single: Single<VerifyCodeResponse>,
        onOverTimes: () -> Unit = {},
        onSuccess: (VerifyCodeResponse) -> Unit,
    ) {
        // Set before subscribing and reset by doFinally on success, error or disposal, so the
        // loading state is not left on.
        _isLoading.value = true
        disposables.add(
            single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { _isLoading.value = false }
                .subscribe({ answer ->
                    val message = answer.message ?: ""
                    // Codes match exactly; any other string goes to ServiceError. Verify passes no
                    // onOverTimes, so an OverTimes answer to a code check shows nothing and only
                    // ends loading.
                    when (answer.returnCode) {
                        "Success" -> onSuccess(answer)
                        "WrongCode", "Invalid" -> dialogEvent.value = ChecksumDialogEvent.VerifyError(message)
                        "Expired" -> dialogEvent.value = ChecksumDialogEvent.ChecksumFail(message)
                        "OverTimes" -> onOverTimes()
                        else -> dialogEvent.value = ChecksumDialogEvent.ServiceError(message)
                    }
                }, { error ->
                    dialogEvent.value = ChecksumDialogEvent.NormalError(error.message ?: error.toString())
                }),
        )
    }

    /**
     * Disposes pending calls, so no event fires after the view model is gone.
     */
    override fun onCleared() = disposables.clear()
}

/**
 * Ignores modelClass and always builds a LoginChecksumViewModel from the three given parts.
 */
class LoginChecksumViewModelFactory(
    private val repo: LoginChecksumRepository,
    private val manager: LoginMainManager,
    private val loginType: LoginType,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LoginChecksumViewModel(repo, manager, loginType) as T
}
