/*
 * Defines the serializable arguments of the login-flow screens and a route that opens the member
 * settings screen inside LoginMainActivity.
 */
package com.torlanix.base.router.args

import com.torlanix.memberzone.MemberZoneSettingFragment
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.helpers.RegistrationSettingMember
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import java.io.Serializable

/** Opens the web page the app keeps under [key]. */
data class WebActivityArgs(val key: String) : Serializable

/**
 * Because this is Serializable, its RegistrationSettingMember value must also serialize when the
 * route is written.
 */
data class RegisterMustFillPageInfo(
    val isFromMemberZone: Boolean,
    val registrationSetting: RegistrationSettingMember,
) : Serializable

data class MemberZoneSettingArgs(
    val registerMustFillPageInfo: RegisterMustFillPageInfo,
    val isFromLine: Boolean,
    val cellPhone: String,
    val countryCode: String,
    val phonePassword: String,
) : Serializable

/**
 * All five values, including the phone password, travel in the route's arguments.
 */
fun NyRouteDestinations.toMemberZoneSetting(
    registerMustFillPageInfo: RegisterMustFillPageInfo,
    isFromLine: Boolean,
    cellPhone: String,
    countryCode: String,
    phonePassword: String,
): RouteMeta = RouteMeta(
    MemberZoneSettingFragment::class.java,
    MemberZoneSettingArgs(registerMustFillPageInfo, isFromLine, cellPhone, countryCode, phonePassword),
).apply { host = LoginMainActivity::class.java }
