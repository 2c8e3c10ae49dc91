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

    fun navigate(context: Context?) {
        context ?: return
        val intent = Intent(context, target).putExtras(extras)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
