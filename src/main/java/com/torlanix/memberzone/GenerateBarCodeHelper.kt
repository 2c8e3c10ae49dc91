/*
 * Shows one alert dialog holding either the member code or an invoice carrier code, with a title
 * that can be turned off; when it is dismissed, the hosting activity is told through onPageAction,
 * if it implements MainPageActionControlListener.
 */
package com.torlanix.memberzone

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.torlanix.MainPageActionControlListener
import com.torlanix.R
import com.torlanix.core.global.config.member.MemberStorage

/** Shows the member's barcode or invoice carrier code; closing it ends the home's popup. */
class GenerateBarCodeHelper {
    private var showTitle = true

    fun setShowTitle(show: Boolean) {
        showTitle = show
    }

    fun showMemberBarcode(activity: FragmentActivity) =
        show(activity, R.string.member_barcode_title, MemberStorage.getMemberCode())

    /**
     * A null carrier falls back to the carrier saved in the invoice preferences, and to an empty
     * string if none is saved there.
     */
    fun showInvoiceCarrier(activity: FragmentActivity, carrier: String?) =
        show(activity, R.string.invoice_carrier_title, carrier ?: activity.getSharedPreferences("invoice", 0).getString("carrier", "").orEmpty())

    private fun show(activity: FragmentActivity, title: Int, code: String) {
        AlertDialog.Builder(activity)
            .apply { if (showTitle) setTitle(title) }
            .setMessage(code.ifEmpty { activity.getString(R.string.member_barcode_empty) })
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { (activity as? MainPageActionControlListener)?.onPageAction() }
            .show()
    }
}
