/*
 * Shows an indefinite network-unavailable snackbar over the activity's content view and keeps a
 * reference to it. Because of that reference, a second show while it is visible or queued adds no
 * duplicate.
 */
package com.torlanix.base.views.appcompat

import android.app.Activity
import android.content.Context
import com.google.android.material.snackbar.Snackbar
import com.torlanix.module.base.R

/** The "no network" bar at the bottom of an activity, shown until dismissed. */
class NetworkSnackBar {

    private var snackbar: Snackbar? = null

    fun show(context: Context) {
        // A context that isn't an activity has no content view to attach to, so nothing is shown.
        val activity = context as? Activity ?: return
        if (snackbar?.isShownOrQueued == true) return
        snackbar = Snackbar.make(
            activity.findViewById(android.R.id.content),
            R.string.network_unavailable,
            Snackbar.LENGTH_INDEFINITE,
        ).also { it.show() }
    }

    fun dismiss() {
        snackbar?.dismiss()
        snackbar = null
    }
}
