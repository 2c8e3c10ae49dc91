package com.torlanix.module.login.helpers

import java.io.Serializable

data class RegistrationSettingEntity(
    val isEnableOptInSplit: Boolean? = null,
    val isDefaultOptIn: Boolean? = null,
    val isSkipMustFillPage: Boolean? = null,
) : Serializable

/** The shop's registration setting, as the server gives it. */
data class RegistrationSettingMember(
    val registrationSettingEntity: RegistrationSettingEntity?,
) : Serializable

/** The registration setting loaded when the login flow starts. */
object RegisterMustFillInfoHolder {
    private var member: RegistrationSettingMember? = null

    @JvmStatic
    fun getRegistrationSettingMember(): RegistrationSettingMember? = member

    @JvmStatic
    fun setRegistrationSettingMember(value: RegistrationSettingMember?) {
        member = value
    }
}
