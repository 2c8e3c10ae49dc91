package com.torlanix.module.login.config

import com.torlanix.module.login.LoginType

/** Who just logged in, and whether the verification made them a new member. */
data class LoginStatus(
    val memberCode: String,
    val isNewMember: Boolean,
    val loginType: LoginType,
)
