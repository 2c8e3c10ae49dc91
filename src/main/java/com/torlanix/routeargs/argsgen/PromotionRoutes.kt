package com.torlanix.routeargs.argsgen

import com.torlanix.base.router.args.CartExtraPurchaseArg
import com.torlanix.base.router.args.WebActivityArgs
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.web.WebActivity

/** The shop's extra-purchase page of a promotion. */
fun NyRouteDestinations.cartExtraPurchase(arg: CartExtraPurchaseArg): RouteMeta =
    RouteMeta(WebActivity::class.java, WebActivityArgs("cartextrapurchase/${arg.promotionId}"))
