/*
 * Shows a one-button alert that explains the notification request. The host sets the mode and a
 * positive-click callback on the fragment before showing it, and the OK button runs that callback.
 */
package com.torlanix.postnotification

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.R

enum class PostNotificationMode { REQUEST, SETTING }

/** Explains why the app asks to post notifications before the system prompt. */
class PostNotificationDialog : DialogFragment() {
    private var mode = PostNotificationMode.REQUEST
    /**
     * While this is null, OK only closes the dialog.
     */
    private var onPositive: (() -> Unit)? = null

    fun setMode(mode: PostNotificationMode) {
        this.mode = mode
    }

    fun setOnPositiveClickAction(action: () -> Unit) {
        onPositive = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.post_notification_message)
            .setPositiveButton(R.string.ok) { _, _ -> onPositive?.invoke() }
            .create()
}
