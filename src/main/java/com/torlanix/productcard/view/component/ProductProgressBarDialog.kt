/*
 * Shows a bare progress spinner in a dialog that neither the back key nor an outside tap can
 * dismiss.
 */
package com.torlanix.productcard.view.component

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class ProductProgressBarDialog(context: Context) : Dialog(context) {
    init {
        setCancelable(false)
        setContentView(ProgressBar(context))
    }
}
