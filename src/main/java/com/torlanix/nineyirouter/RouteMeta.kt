package com.torlanix.nineyirouter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.nineyirouter.routeargs.ROUTE_ARGS_KEY
import java.io.Serializable

/**
 * A destination of the app's router: the activity to open, with the extras it gets, or a fragment
 * shown in a container. A fragment route is shown in [containerId] of the calling activity when
 * that activity has the container; otherwise [host] is started and shows it (see [fragmentOf]).
 */
class RouteMeta(val target: Class<*>, val extras: Bundle = Bundle()) {

    /** A destination whose route arguments ([routeArgs][com.torlanix.nineyirouter.routeargs.routeArgs]) are [args]. */
    constructor(target: Class<*>, args: Serializable) : this(target, bundleOf(ROUTE_ARGS_KEY to args))

    var containerId: Int = View.NO_ID
    var host: Class<out Activity>? = null

    /** Opening the destination closes the activities above it (or above its host). */
    var clearTop: Boolean = false

    private var enterAnim = 0
    private var exitAnim = 0

    /**
     * Sets how the destination opens: `withInfo { fragment { container(id) } }` or
     * `withInfo { activity { overrideTransition(enter, exit) } }`.
     */
    fun withInfo(info: RouteInfo.() -> Unit): RouteMeta = apply { RouteInfo().info() }

    fun navigate(context: Context?) {
        context ?: return
        if (Fragment::class.java.isAssignableFrom(target)) {
            if (context is FragmentActivity && context.findViewById<View>(containerId) != null) {
                context.supportFragmentManager.beginTransaction()
                    .replace(containerId, createFragment(), target.name)
                    .addToBackStack(target.name)
                    .commit()
                return
            }
            startActivity(context, Intent(context, checkNotNull(host) { "no host for ${target.name}" })
                .putExtras(extras)
                .putExtra(FRAGMENT_KEY, target.name)
                .putExtra(CONTAINER_KEY, containerId))
            return
        }
        startActivity(context, Intent(context, target).putExtras(extras))
    }

    private fun startActivity(context: Context, intent: Intent) {
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        if (context is Activity && enterAnim != 0) {
            @Suppress("DEPRECATION")
            context.overridePendingTransition(enterAnim, exitAnim)
        }
    }

    fun createFragment(): Fragment =
        (target.getDeclaredConstructor().newInstance() as Fragment).apply { arguments = Bundle(extras) }

    inner class RouteInfo {
        fun fragment(info: FragmentInfo.() -> Unit) = FragmentInfo().info()

        fun activity(info: ActivityInfo.() -> Unit) = ActivityInfo().info()
    }

    inner class FragmentInfo {
        fun container(id: Int) {
            containerId = id
        }
    }

    inner class ActivityInfo {
        fun overrideTransition(enterAnim: Int, exitAnim: Int) {
            this@RouteMeta.enterAnim = enterAnim
            this@RouteMeta.exitAnim = exitAnim
        }
    }

    companion object {
        private const val FRAGMENT_KEY = "com.torlanix.nineyirouter.fragment"
        private const val CONTAINER_KEY = "com.torlanix.nineyirouter.container"

        /** The fragment route a host activity was started with, or null. */
        fun fragmentOf(intent: Intent): RouteMeta? {
            val name = intent.getStringExtra(FRAGMENT_KEY) ?: return null
            return RouteMeta(Class.forName(name), intent.extras ?: Bundle()).apply {
                containerId = intent.getIntExtra(CONTAINER_KEY, View.NO_ID)
            }
        }
    }
}
