package com.torlanix.core.login

import com.torlanix.core.global.config.member.MemberStorage

/** Whether a member is logged in on this device: the stored member code is set. */
object LoginStatusHelper {

    @JvmStatic
    fun isLoggedIn(): Boolean = MemberStorage.getMemberCode().isNotEmpty()

    @JvmStatic
    fun login(memberCode: String) {
        MemberStorage.setMemberCode(memberCode)
    }
}
