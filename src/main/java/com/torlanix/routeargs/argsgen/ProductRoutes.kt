/*
 * Builds the route to the sale-page bundle web screen, handing the caller's SalePageBundleWebArgs
 * to RouteMeta as they are.
 */
package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.web.nywebview.salepagebundle.SalePageBundleWebActivity

fun NyRouteDestinations.toSalePageBundleWeb(args: SalePageBundleWebArgs) =
    RouteMeta(SalePageBundleWebActivity::class.java, args)
