package com.torlanix.nineyirouter.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torlanix.nineyirouter.RouteMeta

/** The app's URL routing: the determiners the modules register, asked in order. */
object UrlDeterminerRegistry {

    private val determiners = LinkedHashSet<UrlDeterminer>()

    fun register(determiner: UrlDeterminer) {
        determiners += determiner
    }

    /** The route of the first determiner that matches [url], or null. */
    fun findRouteMeta(url: String, context: Context): RouteMeta? =
        determiners.firstOrNull { it.isMatch(url) }?.getRouteMeta(url, context)

    /** Opens the app screen for [url], or the browser when no determiner takes it. */
    fun navigate(context: Context, url: String) {
        findRouteMeta(url, context)?.navigate(context)
            ?: context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
