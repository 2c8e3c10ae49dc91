package com.torlanix.core.login

import android.content.Context
import com.torlanix.TorlaNixApp

/** Whether a member is logged in on this device, and which one. */
object LoginStatusHelper {
    private fun prefs() = TorlaNixApp.getAppContext().getSharedPreferences("login_status", Context.MODE_PRIVATE)

    @JvmStatic
    fun isLoggedIn(): Boolean = getMemberCode().isNotEmpty()

    @JvmStatic
    fun getMemberCode(): String = prefs().getString("member_code", "") ?: ""

    @JvmStatic
    fun login(memberCode: String) {
        prefs().edit().putString("member_code", memberCode).apply()
    }
}
