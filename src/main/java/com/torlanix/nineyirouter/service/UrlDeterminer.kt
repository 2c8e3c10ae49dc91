package com.torlanix.nineyirouter.service

import android.content.Context
import android.net.Uri
import com.torlanix.nineyirouter.RouteMeta

/** Recognises the URLs of one kind that open an app screen instead of the browser. */
abstract class UrlDeterminer {

    abstract fun isMatch(target: String): Boolean

    abstract fun getRouteMeta(target: String, context: Context): RouteMeta?

    /** Whether the whole path of the URL [target] matches [pattern]. */
    protected fun matchesPath(target: String, pattern: Regex): Boolean =
        Uri.parse(target).path?.let { pattern.matches(it) } ?: false
}
