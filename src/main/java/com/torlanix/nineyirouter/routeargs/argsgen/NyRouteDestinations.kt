package com.torlanix.nineyirouter.routeargs.argsgen

/**
 * The app's routes. Each returns the [RouteMeta][com.torlanix.nineyirouter.RouteMeta] of its
 * screen; a module's routes are extensions in com.torlanix.routeargs.argsgen.
 */
object NyRouteDestinations
