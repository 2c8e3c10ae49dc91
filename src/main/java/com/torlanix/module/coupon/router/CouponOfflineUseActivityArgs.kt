/*
 * Carries the coupon to verify and its display data as one Serializable route argument for the
 * offline-use screen.
 */
package com.torlanix.module.coupon.router

import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import java.io.Serializable

data class CouponOfflineUseActivityArgs(
    val activityInfo: CouponOfflineUseActivityInfo,
    val displayData: CouponOfflineUseDisplayData,
) : Serializable
