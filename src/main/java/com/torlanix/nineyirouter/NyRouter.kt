package com.torlanix.nineyirouter

import androidx.annotation.StringRes
import com.torlanix.TorlaNixApp

/** Builds routes named by a route-key string resource, whose value is the destination's class name. */
object NyRouter {
    fun build(@StringRes routeKey: Int): RouteMeta =
        RouteMeta(Class.forName(TorlaNixApp.getAppResources().getString(routeKey)))
}
