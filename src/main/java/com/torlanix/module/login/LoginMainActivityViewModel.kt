package com.torlanix.module.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torlanix.core.shared.preferences.login.LoginPhoneShareprefs
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.checksum.SingleLiveEvent

/** How the member entered the login flow. */
enum class LoginType { OtpRegister, OtpLogin, OtpReLogin, Facebook, Line, ShopAccount, MemberRegister, CellPhoneVerify, ResetPassword }

class LoginMainActivityRepo(val prefs: LoginPhoneShareprefs)

/** The login flow's state, shared by its pages in the host activity. */
class LoginMainActivityViewModel(
    val repo: LoginMainActivityRepo,
    val passwordRepo: PasswordSettingRepository,
) : ViewModel() {

    data class OtpState(val shouldSetPassword: Boolean = false, val isPasswordSetCompleted: Boolean = false)

    data class LoginComplete(val shouldGoToMemberSetting: Boolean)

    var loginType: LoginType = LoginType.OtpLogin
    var isBindLine: Boolean = false
    var isFromLine: Boolean = false
    var isSettingPassword: Boolean = false
    var isPasswordFinished: Boolean = false
    var otpState = OtpState()
        private set
    var refCode: String? = null
        private set
    var isBindLineAfterFinish: Boolean = false
        private set
    var isBindPhoneMode: Boolean = false
        private set
    var isMemberZonePasswordMode: Boolean = false
        private set

    val isFacebookLogin get() = loginType == LoginType.Facebook
    val isLineLogin get() = loginType == LoginType.Line
    val isShopAccountLogin get() = loginType == LoginType.ShopAccount
    val isOtpRegister get() = loginType == LoginType.OtpRegister
    val isOtpLogin get() = loginType == LoginType.OtpLogin
    val isOtpReLogin get() = loginType == LoginType.OtpReLogin
    val isOtpFlow get() = isOtpRegister || isOtpLogin || isOtpReLogin
    val isMemberRegister get() = loginType == LoginType.MemberRegister
    val isCellPhoneVerify get() = loginType == LoginType.CellPhoneVerify
    val isResetPassword get() = loginType == LoginType.ResetPassword

    /** The member is logged in on the server; the page finishes the login (analytics, phone, password offer). */
    val loginCompleteEvent = SingleLiveEvent<LoginComplete>()

    private val _loginFinished = MutableLiveData<Boolean>()

    /** Login is complete; true when LINE is to be bound next. */
    val loginFinished: LiveData<Boolean> = _loginFinished

    /** Called by the after-login work once the member is logged in. */
    fun onLoggedIn(isNewMember: Boolean, shouldGoToMemberSetting: Boolean) {
        if (isNewMember && isOtpRegister) otpState = otpState.copy(shouldSetPassword = !isPasswordFinished)
        loginCompleteEvent.value = LoginComplete(shouldGoToMemberSetting)
    }

    fun completeLogin() {
        _loginFinished.value = isBindLineAfterFinish
    }

    fun setRefCode(code: String) {
        refCode = code
    }

    fun setBindLineAfterFinish(bind: Boolean) {
        isBindLineAfterFinish = bind
    }

    fun setBindPhoneMode(bindPhone: Boolean) {
        isBindPhoneMode = bindPhone
    }

    fun setMemberZonePasswordMode(memberZonePassword: Boolean) {
        isMemberZonePasswordMode = memberZonePassword
    }

    /** The member chose whether to set a password now. */
    fun updatePasswordSetup(shouldSet: Boolean, shouldGoToMemberSetting: Boolean) {
        isSettingPassword = shouldSet
        otpState = otpState.copy(shouldSetPassword = false)
    }
}
