/*
 * Shows a titled error alert as a DialogFragment created through its nested builder. setTitle
 * stores the string resource in the arguments, setOnConfirmClickListener stores the callback on
 * the fragment, and show adds the fragment under its class name. onCreateDialog reads the title
 * back with requireArguments, so setTitle must be called before show.
 */
package com.torlanix.base.views.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.R

/** An error with one OK button. */
class ErrorDialogFragment : DialogFragment() {
    /**
     * Held only as a field, not in the arguments, so a fragment recreated from its arguments has
     * no callback.
     */
    private var onConfirm: ((DialogInterface, Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getInt(ARG_TITLE))
            .setPositiveButton(R.string.ok) { dialog, which -> onConfirm?.invoke(dialog, which) }
            .create()

    class ErrorDialogFragmentBuilder(private val activity: FragmentActivity) {
        private val fragment = ErrorDialogFragment()

        fun setTitle(@StringRes title: Int) = apply { fragment.arguments = Bundle().apply { putInt(ARG_TITLE, title) } }

        fun setOnConfirmClickListener(listener: (DialogInterface, Int) -> Unit) = apply { fragment.onConfirm = listener }

        fun show() = fragment.show(activity.supportFragmentManager, ErrorDialogFragment::class.java.name)
    }

    private companion object {
        const val ARG_TITLE = "title"
    }
}
