/*
 * Backs a share menu item: the default action calls the listener that was set last, if there is
 * one.
 */
package com.torlanix.base.menu.shareview

import android.content.Context
import android.view.View
import androidx.core.view.ActionProvider

/** The share action of a menu item: tells its listener. */
class ShareActionProvider(context: Context) : ActionProvider(context) {
    private var listener: (() -> Unit)? = null

    fun setOnShareListener(listener: () -> Unit) {
        this.listener = listener
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateActionView(): View = View(context)

    override fun onPerformDefaultAction(): Boolean {
        listener?.invoke()
        // Returns false when no listener is set, so the click counts as unhandled.
        return listener != null
    }
}
