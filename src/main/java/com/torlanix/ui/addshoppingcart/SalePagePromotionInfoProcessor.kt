package com.torlanix.ui.addshoppingcart

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.R

object SalePagePromotionInfoProcessor {
    /** Asks the visitor to log in before the product page of [salePageId] can be used for [type]. */
    fun requestLoginToGoProductPage(context: Context, salePageId: Long, shopId: Int, type: String) {
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.product_card_login_required))
            .setPositiveButton(R.string.product_i_know, null)
            .show()
    }

    fun showMemberNotQualifiedDialog(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.product_i_know, null)
            .show()
    }
}
