package com.torlanix.utils

import android.app.Activity
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

object ActivityNavUtils {
    fun toLoginPage(activity: Activity) {
        NyRouteDestinations.toLogin().navigate(activity)
    }
}
