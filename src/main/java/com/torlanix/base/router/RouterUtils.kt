package com.torlanix.base.router

import com.torlanix.nineyirouter.RouteMeta

object RouterUtils {
    /** A route opened from a screen that is done: the screen's task is cleared above the destination. */
    fun prepareRoute(routeMeta: RouteMeta): RouteMeta = routeMeta.apply { clearTop = true }
}
