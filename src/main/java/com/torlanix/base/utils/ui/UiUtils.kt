package com.torlanix.base.utils.ui

import android.content.Context

/** Height of the system status bar in px, 0 where the system gives none. */
fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

object UiUtils {
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
