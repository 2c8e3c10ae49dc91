package com.torlanix.nineyirouter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.torlanix.nineyirouter.routeargs.ROUTE_ARGS_KEY
import java.io.Serializable

/** A destination of the app's router: the activity to open, with the extras it gets. */
class RouteMeta(val target: Class<*>, val extras: Bundle = Bundle()) {

    /** A destination whose route arguments ([routeArgs][com.torlanix.nineyirouter.routeargs.routeArgs]) are [args]. */
    constructor(target: Class<*>, args: Serializable) : this(target, bundleOf(ROUTE_ARGS_KEY to args))

    private val info = RouteInfo()

    /** Sets how the destination opens, e.g. `withInfo { activity { overrideTransition(enter, exit) } }`. */
    fun withInfo(block: RouteInfo.() -> Unit): RouteMeta = apply { info.block() }

    fun navigate(context: Context?) {
        context ?: return
        val intent = Intent(context, target).putExtras(extras)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        if (context is Activity && info.enterAnim != 0) {
            @Suppress("DEPRECATION")
            context.overridePendingTransition(info.enterAnim, info.exitAnim)
        }
    }
}

class RouteInfo {
    var enterAnim = 0
        private set
    var exitAnim = 0
        private set

    fun activity(block: RouteInfo.() -> Unit) = block()

    fun overrideTransition(enterAnim: Int, exitAnim: Int) {
        this.enterAnim = enterAnim
        this.exitAnim = exitAnim
    }
}
