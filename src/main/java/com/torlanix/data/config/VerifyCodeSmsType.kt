/*
 * SMS verification-code purposes, each mapped to its request string value.
 */
package com.torlanix.data.config

enum class VerifyCodeSmsType(val value: String) {
    REGISTER_MEMBER("RegisterMember"),
    MEMBER_PASSWORD("MemberPassword"),
    LOGIN_MEMBER("LoginMember"),
}
