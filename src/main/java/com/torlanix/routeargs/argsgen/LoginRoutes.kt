/*
 * Adds routes to the login checksum fragment, hosted in LoginMainActivity, and to the web
 * activity. It also holds a constant key for the shop customer-service entry.
 */
package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.module.login.LoginMainActivity
import com.torlanix.module.login.checksum.LoginChecksumFragment
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.LoginChecksumFragmentArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.web.WebActivity

fun NyRouteDestinations.toLoginChecksum(args: LoginChecksumFragmentArgs): RouteMeta =
    RouteMeta(LoginChecksumFragment::class.java, args).apply { host = LoginMainActivity::class.java }

fun NyRouteDestinations.toWebActivity(args: WebActivityArgs): RouteMeta = RouteMeta(WebActivity::class.java, args)

/** The shop's customer-service web page. */
object ShopCustomerServiceFragmentEntryObj {
    // A compile-time constant, so it can be used in annotations and in when branches.
    const val key: String = "ShopCustomerService"
}
