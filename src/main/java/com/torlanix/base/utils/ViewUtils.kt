package com.torlanix.base.utils

import android.os.SystemClock
import android.view.View

object ViewUtils {
    /** Runs [action] on a click, ignoring clicks that come within [intervalMs] of the last one run. */
    @JvmStatic
    fun setThrottleClickListener(view: View, intervalMs: Long, action: () -> Unit) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= intervalMs) {
                last = now
                action()
            }
        }
    }
}
