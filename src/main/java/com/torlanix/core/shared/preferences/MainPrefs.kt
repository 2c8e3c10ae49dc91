/*
 * Small preference helpers: the DesignCloud debug-tool flag, a login check taken from the stored
 * member code, and the app's "torlanix" preferences, which delegate every SharedPreferences call
 * and add an install-referrer flag.
 */
package com.torlanix.core.shared.preferences

import android.content.Context
import android.content.SharedPreferences
import com.torlanix.core.login.LoginStatusHelper

class DesignCloudDebugPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("design_cloud_debug", Context.MODE_PRIVATE)

    fun isDebugToolEnabled(): Boolean = prefs.getBoolean("debugTool", false)

    enum class OpenMode { WEBVIEW, NATIVE, DEFAULT }
}

object TorlaNixCookieStore {
    /**
     * True whenever a member code is stored; no cookie is read.
     */
    fun hasLoginCookie(): Boolean = LoginStatusHelper.isLoggedIn()
}

/** The app's own preferences. */
class TorlaNixSharedPrefs(context: Context) : SharedPreferences by context.getSharedPreferences("torlanix", Context.MODE_PRIVATE) {
    val isInstallReferrerReported: Boolean get() = getBoolean("installReferrerReported", false)

    fun saveInstallReferrerReported(reported: Boolean) = edit().putBoolean("installReferrerReported", reported).apply()
}
