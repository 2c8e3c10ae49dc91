/*
 * Builds the offline-use screen in code as a vertical, centred column of text rows, with the
 * barcode and QR code images placed between the status row and the code text. setData fills the
 * coupon text, and setCouponVerifiedInfo sets the status and the barcode visibility from the
 * server's answer. setupBarcode puts in the generated images and the code.
 */
package com.torlanix.module.coupon.ui.use.offline.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.service.CouponVerifiedDetail
import com.torlanix.module.coupon.ui.use.offline.CouponBarcodes
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The coupon being used: its data, its verify state and the barcodes the store scans. */
class CouponOfflineUseLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Each view is added as its property is initialised, so the declaration order is the order on
     * screen.
     */
    val titleView = text(20f)
    val descriptionView = text(14f)
    val storeView = text(14f)
    val periodView = text(14f)
    val statusView = text(16f)
    val barcodeView = ImageView(context).also { addView(it) }
    val qrCodeView = ImageView(context).also { addView(it) }
    val codeView = text(16f)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private fun text(size: Float) = TextView(context).apply { textSize = size }.also { addView(it) }

    fun setData(couponOfflineUseData: CouponOfflineUseDisplayData, isRedeemed: Boolean) {
        titleView.text = couponOfflineUseData.title
        descriptionView.text = couponOfflineUseData.description
        storeView.text = couponOfflineUseData.store
        periodView.text = couponOfflineUseData.usePeriod
        // Only a redeemed coupon sets the status here; otherwise the status stays empty until
        // setCouponVerifiedInfo runs.
        if (isRedeemed) statusView.setText(R.string.redeem_completed)
    }

    /** A used copy shows when it was used; the barcodes then no longer count. */
    fun setCouponVerifiedInfo(detail: CouponVerifiedDetail) {
        statusView.text = if (detail.isUsed) {
            context.getString(
                R.string.coupon_offline_used_at,
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(detail.usedDateTime ?: 0L)),
            )
        } else {
            context.getString(R.string.coupon_offline_show_to_clerk)
        }
        // Only the two images are hidden for a used copy; the code text stays visible.
        val barcodeVisibility = if (detail.isUsed) View.GONE else View.VISIBLE
        barcodeView.visibility = barcodeVisibility
        qrCodeView.visibility = barcodeVisibility
    }

    fun setupBarcode(barcodes: CouponBarcodes) {
        barcodeView.setImageBitmap(barcodes.barcode)
        qrCodeView.setImageBitmap(barcodes.qrCode)
        codeView.text = barcodes.code
    }
}
