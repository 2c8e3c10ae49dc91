package com.torlanix.memberzone.v2

import com.torlanix.module.login.helpers.RegistrationSettingMember

object MemberUtils {
    @JvmStatic
    fun isDefaultOptIn(member: RegistrationSettingMember?): Boolean =
        member?.registrationSettingEntity?.isDefaultOptIn ?: false

    /** True when registration needs no must-fill page, including when the shop has no setting. */
    @JvmStatic
    fun isSkipMustFillPage(member: RegistrationSettingMember?): Boolean =
        member?.registrationSettingEntity?.isSkipMustFillPage ?: true
}
