/*
 * Names the flows that verify a login checksum; from() matches a name exactly and returns null for
 * a null or unknown name.
 */
package com.torlanix.base.data.enumator

enum class LoginChecksumVerifyType {
    Register,
    CellPhoneVerify,
    ForceSetPassword,
    ResetPassword,
    Login,
    BindPhone,
    BindPhoneAndSetPassword,
    SetPasswordFromMemberZone,
    ;

    companion object {
        fun from(name: String?): LoginChecksumVerifyType? = entries.firstOrNull { it.name == name }
    }
}
