/*
 * Routes to the hot-sale activity with no arguments and no host.
 */
package com.torlanix.routeargs.argsgen

import com.torlanix.module.hotsale.HotSaleActivity
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

fun NyRouteDestinations.toHotSale(): RouteMeta = RouteMeta(HotSaleActivity::class.java)
