/*
 * Serializable argument holders for the login routes, so a route can carry each as one object
 * under the route-args extra. The checksum defaults let callers pass only the verify type and
 * phone details.
 */
package com.torlanix.nineyirouter.routeargs.argsgen

import java.io.Serializable

/** Route arguments of the verification-code page; [verifyType] is a LoginChecksumVerifyType name. */
data class LoginChecksumFragmentArgs(
    val verifyType: String,
    val countryCode: String?,
    val phoneNumber: String?,
    val loginPassword: String? = null,
    val phonePassword: String? = null,
    val isOpenFlow: Boolean = false,
    val isLoginSuccess: Boolean = false,
    val isFromPhoneNumberLoginPage: Boolean = true,
    val containerId: Int = -1,
) : Serializable

/**
 * Built by NyRouteDestinations.toSetPassword, which sets every field.
 */
data class SetPasswordArgs(
    val countryCode: String,
    val phonePassword: String,
    val cellPhone: String,
    val isLoginSuccess: Boolean,
    val isOpenFlow: Boolean,
    val isBindPhoneAndSetPassword: Boolean,
) : Serializable
