package com.torlanix.data.model.login

data class CountryProfile(
    val id: Int,
    val code: String,
    val name: String,
    val locale: String,
)

data class GetCountryProfileListResponse(
    val countryProfileList: List<CountryProfile>,
)

/** One call of the verification-code API: send, resend (by [channel]) or verify ([code]). */
data class VerifyCodeRequest(
    val shopId: Int,
    val countryCode: String,
    val phone: String,
    val smsType: String,
    val recaptchaToken: String = "",
    val channel: String = "",
    val code: String = "",
    val memberCode: String = "",
    val refereeCode: String = "",
    val password: String = "",
    val emailOptIn: Boolean = false,
    val smsOptIn: Boolean = false,
    val pushOptIn: Boolean = false,
)

/**
 * [returnCode] is Success, WrongCode, Invalid, Expired, OverTimes or NotMember; [couponBinding]
 * (Success, Empty or Error) tells what became of e-coupons waiting for a registering LINE user.
 */
data class VerifyCodeResponse(
    val returnCode: String,
    val message: String?,
    val isMember: Boolean = false,
    val memberCode: String?,
    val isNewMember: Boolean = false,
    val refCode: String?,
    val couponBinding: String?,
)
