package com.torlanix.base.router.args

import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.web.WebActivity
import java.io.Serializable

data class CartExtraPurchaseArg(val promotionId: Int) : Serializable

/** The shop's product page of [salePageId]; [isShoppingCart] opens it in the cart's mode. */
fun NyRouteDestinations.productPage(salePageId: Int, isShoppingCart: Boolean = false): RouteMeta =
    RouteMeta(WebActivity::class.java, WebActivityArgs("salepage/$salePageId" + if (isShoppingCart) "?shoppingCart=true" else ""))
