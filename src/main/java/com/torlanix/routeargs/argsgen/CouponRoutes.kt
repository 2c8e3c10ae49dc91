/*
 * Adds route builders for the coupon screens to NyRouteDestinations. Each gives the screen class
 * and its arguments, and the fragment routes also give the activity that hosts them.
 */
package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.module.coupon.router.CouponOfflineUseActivityArgs
import com.torlanix.module.coupon.ui.CouponActivity
import com.torlanix.module.coupon.ui.main.CouponMainFragmentV2
import com.torlanix.module.coupon.ui.o2ocoupon.ShopCouponDetailFragment
import com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseActivity
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * Takes its Bundle from newInstance(couponId, false), so the arguments match what the fragment's
 * factory sets.
 */
fun NyRouteDestinations.toShopCouponDetail(couponId: Long): RouteMeta = RouteMeta(
    ShopCouponDetailFragment::class.java,
    ShopCouponDetailFragment.newInstance(couponId, false).requireArguments(),
).apply { host = CouponActivity::class.java }

/**
 * No host is set here, since the target is an activity.
 */
fun NyRouteDestinations.couponOfflineUseActivity(args: CouponOfflineUseActivityArgs): RouteMeta =
    RouteMeta(CouponOfflineUseActivity::class.java, args)

@Suppress("FunctionName")
fun NyRouteDestinations.CouponMainFragmentV2(args: CouponMainActivityV2Arg): RouteMeta =
    RouteMeta(CouponMainFragmentV2::class.java, args).apply { host = CouponActivity::class.java }
