/*
 * Wraps one route so that callers need only a context to open it.
 */
package com.torlanix.base.router

import android.content.Context
import com.torlanix.nineyirouter.RouteMeta

class RoutingNavigator(private val route: RouteMeta) {
    fun navigate(context: Context?) = route.navigate(context)
}
