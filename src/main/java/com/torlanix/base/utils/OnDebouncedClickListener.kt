package com.torlanix.base.utils

import android.os.SystemClock
import android.view.View

/** A click listener that ignores clicks within [intervalMs] of the last one it passed on. */
abstract class OnDebouncedClickListener(private val intervalMs: Long) : View.OnClickListener {
    private var last = 0L

    abstract fun onDebouncedClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= intervalMs) {
            last = now
            onDebouncedClick(view)
        }
    }
}
