/*
 * Recognizes valid URLs whose path is the configured ref's hot-sale weekly or daily page and
 * routes every match to the hot-sale destination. isMatch does all the filtering, and getRouteMeta
 * builds the route without reading the URL or context.
 */
package com.torlanix.module.hotsale.router

import android.content.Context
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.nineyirouter.service.UrlDeterminer
import com.torlanix.routeargs.argsgen.toHotSale

internal object HotSaleRefUrlDeterminer : UrlDeterminer() {
    /**
     * The weekly path may carry an optional /v2/official prefix. Both patterns accept a trailing
     * slash and ignore case.
     */
    private val weeklyPattern =
        Regex("(?:/v2/official|)/ref/${NyConfigV2.refId()}/hotsaleweekly/?", RegexOption.IGNORE_CASE)
    private val dailyPattern =
        Regex("/ref/${NyConfigV2.refId()}/hotsaledaily/?", RegexOption.IGNORE_CASE)

    override fun isMatch(target: String): Boolean {
        return UrlChecker.isValidUrl(target) &&
                (matchesPath(target, weeklyPattern) || matchesPath(target, dailyPattern))
    }

    override fun getRouteMeta(target: String, context: Context): RouteMeta? {
        return NyRouteDestinations.toHotSale()
    }
}
