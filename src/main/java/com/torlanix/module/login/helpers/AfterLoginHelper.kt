package com.torlanix.module.login.helpers

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.memberzone.v2.MemberUtils
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.config.LoginStatus
import io.reactivex.disposables.CompositeDisposable

/**
 * The work after the server verified a login: the member is stored as logged in, and the login
 * flow of [context] (the host activity) is told, which starts the page's login completion.
 */
class AfterLoginHelper(
    private val context: Context,
    private val shopId: Int,
    private val disposables: CompositeDisposable,
) {
    fun doAfterLogin(
        loginStatus: LoginStatus,
        refereeInfo: RefereeInfo?,
        id: String,
        isFromLine: Boolean,
        phoneNumber: String,
        countryCode: String,
        isFromPhoneNumberLoginPage: Boolean,
    ) {
        proceedAfterLogin(loginStatus, refereeInfo, id)
    }

    /** A new member goes on to the member setting page when the shop asks for must-fill data. */
    fun proceedAfterLogin(loginStatus: LoginStatus, refereeInfo: RefereeInfo?, id: String) {
        LoginStatusHelper.login(loginStatus.memberCode)
        val shouldGoToMemberSetting = loginStatus.isNewMember &&
            !MemberUtils.isSkipMustFillPage(RegisterMustFillInfoHolder.getRegistrationSettingMember())
        ViewModelProvider(context as ViewModelStoreOwner)[LoginMainActivityViewModel::class.java]
            .onLoggedIn(loginStatus.isNewMember, shouldGoToMemberSetting)
    }
}
