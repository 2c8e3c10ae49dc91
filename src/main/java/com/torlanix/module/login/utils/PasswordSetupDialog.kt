/*
 * Shows a dialog whose two buttons each close it and run one of the given callbacks.
 */
package com.torlanix.module.login.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.module.login.R

/** Offers a newly registered member to set a login password now or later. */
object PasswordSetupDialog {
    @JvmStatic
    fun show(context: Context, onSetPassword: () -> Unit, onSkip: () -> Unit) {
        // Back press and outside taps do not close it, so the user leaves only through set or
        // skip.
        AlertDialog.Builder(context)
            .setTitle(R.string.password_setup_dialog_title)
            .setMessage(R.string.password_setup_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.password_setup_dialog_set) { _, _ -> onSetPassword() }
            .setNegativeButton(R.string.password_setup_dialog_skip) { _, _ -> onSkip() }
            .show()
    }
}
