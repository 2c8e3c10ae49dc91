package com.torlanix.product

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanix.R

/** Products for adults only: the member confirms being of age before seeing them. */
object RestrictedProduct {
    private val restrictedChanged = MutableLiveData<Boolean>()

    /** Changes when the member confirms being of age, so lists show restricted products again. */
    fun getRestrictedChanged(): LiveData<Boolean> = restrictedChanged

    fun showRestrictedDialog(context: Context, onConfirm: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
            .setMessage(R.string.restricted_product_message)
            .setPositiveButton(R.string.restricted_product_confirm) { dialog, which ->
                restrictedChanged.value = true
                onConfirm.onClick(dialog, which)
            }
            .setNegativeButton(R.string.restricted_product_cancel, null)
            .show()
    }
}
