/*
 * Builds and shows AndroidX AlertDialogs of fixed shapes from strings and listeners. The
 * one-button and two-button helpers delegate to showAlertDialog, which supplies a default positive
 * label and drops an empty negative button; the other helpers configure their own Builder. The
 * helpers that take a nullable Context return silently when it is null, but createCustomDialog
 * fails instead. Every helper except createCustomDialog shows its dialog at once and returns
 * nothing. createCustomDialog returns its Dialog unshown.
 */
package com.torlanix.base.views.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torlanix.module.base.R

object DialogUtils {
    @JvmStatic
    fun showConfirmDialog(context: Context?, message: String, onConfirm: DialogInterface.OnClickListener) {
        // A null context shows nothing and calls no listener.
        context ?: return
        // Not cancelable, so neither back nor an outside tap closes it. OK, which runs onConfirm,
        // is the only way out.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, onConfirm)
            .show()
    }

    /**
     * Builds exactly the same dialog as showConfirmDialog; no title or error styling is added.
     */
    @JvmStatic
    fun showErrorDialog(context: Context?, message: String, onConfirm: DialogInterface.OnClickListener) =
        showConfirmDialog(context, message, onConfirm)

    /**
     * Shows no title. Passing null as negativeText makes showAlertDialog leave out the negative
     * button.
     */
    @JvmStatic
    fun showOneButtonDialog(
        context: Context,
        message: String,
        cancelable: Boolean,
        buttonText: String,
        listener: DialogInterface.OnClickListener,
    ) = showAlertDialog(context, null, message, buttonText, listener, null, null, cancelable, null)

    /**
     * Everything goes straight to showAlertDialog, so an empty negativeText drops the negative
     * button even here.
     */
    @JvmStatic
    fun showTwoButtonDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        positiveListener: DialogInterface.OnClickListener,
        negativeText: String,
        negativeListener: DialogInterface.OnClickListener,
        cancelable: Boolean,
        dismissListener: DialogInterface.OnDismissListener?,
    ) = showAlertDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable, dismissListener)

    /** A dialog of three buttons (positive, neutral, negative) under [title]. */
    @JvmStatic
    fun showThreeButtonDialog(
        context: Context?,
        title: String,
        firstText: String,
        firstListener: DialogInterface.OnClickListener,
        secondText: String,
        secondListener: DialogInterface.OnClickListener,
        thirdText: String,
        thirdListener: DialogInterface.OnClickListener,
        dismissListener: DialogInterface.OnDismissListener?,
    ) {
        // No setCancelable call, so the builder's default applies: the dialog can be cancelled
        // with back, and that still reaches dismissListener. No message is set; only the title and
        // buttons show.
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setPositiveButton(firstText, firstListener)
            .setNeutralButton(secondText, secondListener)
            .setNegativeButton(thirdText, thirdListener)
            .setOnDismissListener(dismissListener)
            .show()
    }

    /**
     * requireNotNull throws IllegalArgumentException on a null context, unlike the other helpers
     * here. The dialog is returned unshown, so the caller must call show().
     */
    @JvmStatic
    fun createCustomDialog(context: Context?, view: View): Dialog =
        Dialog(requireNotNull(context)).apply { setContentView(view) }

    /**
     * Shows an alert with an optional title and up to two buttons: a null [positiveText] shows the
     * default "OK", an empty or null [negativeText] leaves the negative button out.
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context?,
        title: String?,
        message: String?,
        positiveText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeText: String?,
        negativeListener: DialogInterface.OnClickListener?,
        cancelable: Boolean,
        dismissListener: DialogInterface.OnDismissListener?,
    ) {
        context ?: return
        // A null title or message leaves that area empty. A null positiveListener makes the button
        // only dismiss the dialog.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText ?: context.getString(R.string.ok), positiveListener)
            .apply { if (!negativeText.isNullOrEmpty()) setNegativeButton(negativeText, negativeListener) }
            .setCancelable(cancelable)
            .setOnDismissListener(dismissListener)
            .show()
    }

    /** Asks the user to log in: positive goes to login, negative cancels. */
    @JvmStatic
    fun showLoginRequiredDialog(
        context: Context,
        onPositive: DialogInterface.OnClickListener,
        onNegative: DialogInterface.OnClickListener,
        onDismiss: DialogInterface.OnDismissListener,
    ) {
        // The texts come from com.torlanix.R, while the OK labels elsewhere in this object use the
        // imported com.torlanix.module.base.R. The dialog is cancelable by default, so back closes
        // it without either button and only onDismiss runs.
        AlertDialog.Builder(context)
            .setMessage(com.torlanix.R.string.login_required_message)
            .setPositiveButton(com.torlanix.R.string.login_required_login, onPositive)
            .setNegativeButton(com.torlanix.R.string.login_required_later, onNegative)
            .setOnDismissListener(onDismiss)
            .show()
    }

    @JvmStatic
    fun showMessageDialog(
        context: Context,
        message: String,
        onDismiss: (DialogInterface?) -> Unit,
        title: String?,
    ) {
        // OK has no listener, so it only dismisses. Every way of closing the dialog ends in
        // onDismiss.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener(onDismiss)
            .show()
    }
}
