package com.torlanix.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

object ActivityNavUtils {
    fun toLoginPage(activity: Activity) {
        NyRouteDestinations.toLogin().navigate(activity)
    }

    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
