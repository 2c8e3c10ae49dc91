package com.torlanix.base.views.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torlanix.R

object DialogUtils {
    @JvmStatic
    fun showConfirmDialog(context: Context?, message: String, onConfirm: DialogInterface.OnClickListener) {
        context ?: return
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, onConfirm)
            .show()
    }

    @JvmStatic
    fun createCustomDialog(context: Context?, view: View): Dialog =
        Dialog(requireNotNull(context)).apply { setContentView(view) }
}
