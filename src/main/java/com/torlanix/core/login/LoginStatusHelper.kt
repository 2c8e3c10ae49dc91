package com.torlanix.core.login

import com.torlanix.core.global.config.member.MemberStorage

object LoginStatusHelper {

    @JvmStatic
    fun isLoggedIn(): Boolean = MemberStorage.getMemberCode().isNotEmpty()
}
