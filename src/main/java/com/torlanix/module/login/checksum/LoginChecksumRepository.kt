/*
 * Builds the request body for the phone verification endpoints and hands it to the shared API
 * service, returning the server's answer as a Single for the caller to subscribe to. Both verify
 * and resend go through the private request builder. So each call carries the same shop id,
 * country code, phone, sms type and login password, plus a fresh recaptcha token and the member
 * code read at call time. Callers choose threads and subscribe; nothing here caches or retries.
 */
package com.torlanix.module.login.checksum

import com.torlanix.base.api.recaptcha.NyRecaptchaClient
import com.torlanix.base.config.data.RefereeInfo
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.login.VerifyCodeRequest
import com.torlanix.data.model.login.VerifyCodeResponse
import com.torlanix.retrofit.TorlaNixApiClient
import com.torlanix.sidebar.helper.MemberHelper
import io.reactivex.Single

/** The verification-code calls for one phone, sent as [smsType]. */
class LoginChecksumRepository(
    val countryCode: String,
    isFromPhoneNumberLoginPage: Boolean,
    val phoneNumber: String,
    private val loginPassword: String,
    shouldSetPassword: Boolean,
    isPasswordFinished: Boolean,
    val phonePassword: String,
    val verifyType: LoginChecksumVerifyType?,
    val entryVerifyType: LoginChecksumVerifyType?,
    private val smsType: String,
    private val recaptcha: NyRecaptchaClient,
    private val memberHelper: MemberHelper,
    isCellPhoneVerify: Boolean,
) {
    /**
     * Fields the caller leaves out fall back to empty strings, false opt-ins and a blank referee
     * code, so verify sends no channel and resend sends no code. getToken() and getMemberCode()
     * are read each time a request is built, not when the repository is created.
     */
    private fun request(
        channel: String = "",
        code: String = "",
        refereeInfo: RefereeInfo? = null,
        emailOptIn: Boolean = false,
        smsOptIn: Boolean = false,
        pushOptIn: Boolean = false,
    ) = VerifyCodeRequest(
        shopId = NyConfigV2.shopId,
        countryCode = countryCode,
        phone = phoneNumber,
        smsType = smsType,
        recaptchaToken = recaptcha.getToken(),
        channel = channel,
        code = code,
        memberCode = memberHelper.getMemberCode(),
        refereeCode = refereeInfo?.refereeCode ?: "",
        password = loginPassword,
        emailOptIn = emailOptIn,
        smsOptIn = smsOptIn,
        pushOptIn = pushOptIn,
    )

    /**
     * A wrong or expired code does not fail the Single; it comes back in the response's fields for
     * the view model to sort.
     */
    fun verify(
        code: String,
        refereeInfo: RefereeInfo?,
        emailOptIn: Boolean,
        smsOptIn: Boolean,
        pushOptIn: Boolean,
    ): Single<VerifyCodeResponse> = TorlaNixApiClient.service()
        .verifyCode(request(code = code, refereeInfo = refereeInfo, emailOptIn = emailOptIn, smsOptIn = smsOptIn, pushOptIn = pushOptIn))

    /** Sends a new code by "sms" or "dial". */
    fun resend(channel: String): Single<VerifyCodeResponse> =
        TorlaNixApiClient.service().resendVerifyCode(request(channel = channel))
}
