package com.torlanix.product

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.torlanix.R

/** Products for adults only: the member confirms being of age before seeing them. */
object RestrictedProduct {
    fun showRestrictedDialog(context: Context, onConfirm: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
            .setMessage(R.string.restricted_product_message)
            .setPositiveButton(R.string.restricted_product_confirm, onConfirm)
            .setNegativeButton(R.string.restricted_product_cancel, null)
            .show()
    }
}
