package com.torlanix.base.config.data

import android.content.Context

/** An employee's referral code stored by a referral link, bound once the member logs in. */
class EmployeeReferralCodeInfo(context: Context) {
    private val prefs = context.getSharedPreferences("employee_referral_code", Context.MODE_PRIVATE)
    val referralCode: String get() = prefs.getString("code", null).orEmpty()

    fun hasReferralCode(): Boolean = referralCode.isNotEmpty()

    fun save(code: String) = prefs.edit().putString("code", code).apply()

    fun clear() = prefs.edit().remove("code").apply()
}

/** The LINE member type ("FR" friend...) stored at LINE login, reported to the shop once. */
class LineFrInfo(context: Context) {
    private val prefs = context.getSharedPreferences("line_fr_info", Context.MODE_PRIVATE)
    val memberType: String get() = prefs.getString("memberType", null).orEmpty()

    fun save(type: String) = prefs.edit().putString("memberType", type).apply()

    fun clear() = prefs.edit().remove("memberType").apply()
}
