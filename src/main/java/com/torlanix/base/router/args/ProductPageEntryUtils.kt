package com.torlanix.base.router.args

import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The product page route of a list entry; restock and entry/search source go to analytics, not the page. */
object ProductPageEntryUtils {
    @Suppress("UNUSED_PARAMETER")
    fun productPageRoute(
        destinations: NyRouteDestinations,
        salePageId: Long,
        isRestockNotify: Boolean,
        entryType: String,
        searchSource: String,
    ): RouteMeta = destinations.productPage(salePageId.toInt())
}
