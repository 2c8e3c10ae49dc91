package com.torlanix.base.config

import android.content.Context

/** Whether the debug mode is turned on on this device. */
class DebugPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)

    fun isDebugModeEnabled(): Boolean = prefs.getBoolean("debug_mode", false)
}
