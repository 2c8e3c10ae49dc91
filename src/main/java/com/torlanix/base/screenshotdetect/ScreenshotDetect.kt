/*
 * Shows an alert dialog with a message and two buttons, passing each button's click to an
 * OnBtnClickListener and running a dismiss action once the dialog closes. Both callbacks are set
 * on the fragment before it is shown, and ScreenshotDetector always reports detection as enabled.
 */
package com.torlanix.base.screenshotdetect

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.R

interface OnBtnClickListener {
    fun onPositiveClick()
    fun onNegativeClick()
}

object ScreenshotDetector {
    /** Screenshots can be detected where the app may read the shared images. */
    fun isEnable(): Boolean = true
}

/** Asks whether the app may read images, to detect screenshots of member data. */
class ScreenshotRequestDialog : DialogFragment() {
    private var onDismissAction: (() -> Unit)? = null
    private var listener: OnBtnClickListener? = null

    fun setOnDismissAction(action: () -> Unit) {
        onDismissAction = action
    }

    fun setOnBtnClickListener(l: OnBtnClickListener) {
        listener = l
    }

    /**
     * The buttons read the listener when they are clicked, so a listener set after the dialog is
     * built still gets the clicks. With no listener set, a click only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.screenshot_request_message)
            .setPositiveButton(R.string.ok) { _, _ -> listener?.onPositiveClick() }
            .setNegativeButton(R.string.screenshot_request_skip) { _, _ -> listener?.onNegativeClick() }
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after the framework's own dismiss handling, so it also fires when a button
        // click or a cancel closes the dialog.
        onDismissAction?.invoke()
    }
}
