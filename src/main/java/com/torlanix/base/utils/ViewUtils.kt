package com.torlanix.base.utils

import android.os.SystemClock
import android.view.View

object ViewUtils {
    /** Clicks within [intervalMs] of the last handled one are dropped. */
    @JvmStatic
    fun setOnThrottleClickListener(view: View, intervalMs: Long, action: (View) -> Unit) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= intervalMs) {
                last = now
                action(it)
            }
        }
    }
}
