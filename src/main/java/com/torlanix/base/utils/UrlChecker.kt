/*
 * Checks that the whole string, not just a part of it, matches Android's web URL pattern.
 */
package com.torlanix.base.utils

import android.util.Patterns

object UrlChecker {

    @JvmStatic
    fun isValidUrl(url: String): Boolean = Patterns.WEB_URL.matcher(url).matches()
}
