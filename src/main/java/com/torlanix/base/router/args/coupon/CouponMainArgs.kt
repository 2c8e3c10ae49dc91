/*
 * Defines the coupon screen's tab and argument types and builds the route to that screen.
 */
package com.torlanix.base.router.args.coupon

import android.app.Activity
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.CouponMainFragmentV2
import java.io.Serializable

/**
 * Only one tab is defined.
 */
enum class CouponMainTabEnum { CollectedCouponList }

/** Opens the member's coupons on [initTabType], showing [initCouponType]; [couponId] is the one just used (0 for none). */
data class CouponMainActivityV2Arg(
    val initTabType: CouponMainTabEnum,
    val initCouponType: CouponType,
    val couponId: Long = 0L,
) : Serializable

class CouponMainNavigator(private val activity: Activity) {
    /**
     * couponId keeps its default of 0, so no coupon is singled out.
     */
    fun createRouteMeta(tab: CouponMainTabEnum, couponType: CouponType): RouteMeta =
        NyRouteDestinations.CouponMainFragmentV2(CouponMainActivityV2Arg(tab, couponType))
}
