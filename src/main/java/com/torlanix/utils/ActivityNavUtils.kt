/*
 * Thin navigation helpers that open the login route, the search results or an outside app that can
 * view a URL.
 */
package com.torlanix.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.toSearchResult

object ActivityNavUtils {
    fun toLoginPage(activity: Activity) {
        NyRouteDestinations.toLogin().navigate(activity)
    }

    /** Opens the results of [keyword]; [isHotKeyword] marks a search started from a hot keyword. */
    fun openSearchResult(
        context: Context?,
        keyword: String,
        isHotKeyword: Boolean,
        shippingType: String?,
        categoryId: String?,
        isSearchByPartNumber: Boolean,
    ) {
        // The second route argument is the search source: "HotKeyword" for hot-keyword searches
        // and null otherwise.
        NyRouteDestinations.toSearchResult(keyword, if (isHotKeyword) "HotKeyword" else null, shippingType, categoryId, isSearchByPartNumber)
            .navigate(context)
    }

    /**
     * startActivity throws ActivityNotFoundException when no app can view the URL, and nothing
     * here catches it.
     */
    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
