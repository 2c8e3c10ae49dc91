/*
 * Shows a confirm and cancel dialog that runs onConfirm only when the positive button is tapped.
 */
package com.torlanix.module.coupon.ui.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.R

class CouponDialogUtils {
    fun showConfirmDialog(context: Context, message: String, title: String?, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
