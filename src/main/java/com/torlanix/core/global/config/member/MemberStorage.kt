package com.torlanix.core.global.config.member

import android.content.Context
import com.torlanix.TorlaNixApp

/** The logged-in member's code, kept in shared preferences; empty when nobody is logged in. */
object MemberStorage {

    private const val KEY_MEMBER_CODE = "memberCode"

    private val prefs get() = TorlaNixApp.getAppContext().getSharedPreferences("member", Context.MODE_PRIVATE)

    @JvmStatic
    fun getMemberCode(): String = prefs.getString(KEY_MEMBER_CODE, null).orEmpty()

    @JvmStatic
    fun setMemberCode(memberCode: String) {
        prefs.edit().putString(KEY_MEMBER_CODE, memberCode).apply()
    }
}
