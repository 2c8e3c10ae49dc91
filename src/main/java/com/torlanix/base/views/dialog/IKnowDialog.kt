package com.torlanix.base.views.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.R

/** A message with a single "I know" button. */
fun showIKnowDialog(context: Context, message: String) {
    AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(R.string.product_i_know, null)
        .show()
}
