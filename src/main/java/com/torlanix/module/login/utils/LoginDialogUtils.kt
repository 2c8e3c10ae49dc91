/*
 * Builds and shows the login flow's alert dialogs at once. Neither can be closed by back press or
 * an outside tap, so the user leaves through a button, and onDismiss, when given, runs after that.
 */
package com.torlanix.module.login.utils

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

object LoginDialogUtils {
    @JvmStatic
    fun showOneButtonDialog(
        activity: FragmentActivity,
        title: String,
        message: String,
        onClick: DialogInterface.OnClickListener,
        onDismiss: DialogInterface.OnDismissListener? = null,
    ) {
        // The single button is always labelled with the app's ok string.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(com.torlanix.R.string.ok, onClick)
            .setOnDismissListener(onDismiss)
            .show()
    }

    /** An empty [negativeText] leaves the dialog with one button. */
    @JvmStatic
    fun showTwoButtonDialog(
        activity: FragmentActivity,
        title: String,
        message: String,
        positiveText: String,
        onPositive: DialogInterface.OnClickListener?,
        negativeText: String,
        onNegative: DialogInterface.OnClickListener?,
        onDismiss: DialogInterface.OnDismissListener? = null,
    ) {
        // A null listener still lets its button close the dialog; it just runs nothing.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText, onPositive)
            .apply { if (negativeText.isNotEmpty()) setNegativeButton(negativeText, onNegative) }
            .setOnDismissListener(onDismiss)
            .show()
    }
}
