package com.torlanix.module.coupon.ui.use.offline.wrapper

import android.content.Context
import com.torlanix.data.model.ecoupon.v2.CouponType
import com.torlanix.data.model.ecoupon.v2.CouponVerificationType
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.R
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The coupon to use. [isRedeemed] is set once the server reports the member's copy used, so
 * leaving the screen goes back to the collected-coupon list.
 */
data class CouponOfflineUseActivityInfo(
    val couponId: Long,
    val userCouponId: Long,
    val couponType: CouponType,
    val storeId: Long?,
    val verificationType: CouponVerificationType,
    var isRedeemed: Boolean,
) : Serializable

/** What the offline-use screen shows of the coupon before it is verified. */
data class CouponOfflineUseDisplayData(
    val title: String,
    val name: String,
    val description: String,
    val store: String,
    val usePeriod: String,
) : Serializable {
    companion object {
        fun fromShopCoupon(context: Context, item: PhpCouponItem): CouponOfflineUseDisplayData {
            val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            return CouponOfflineUseDisplayData(
                title = item.content.title ?: item.coupon.name,
                name = item.coupon.name,
                description = item.coupon.description.orEmpty(),
                store = item.coupon.store.orEmpty(),
                usePeriod = context.getString(
                    R.string.coupon_offline_use_period,
                    format.format(Date(item.coupon.use_start_date)),
                    format.format(Date(item.coupon.use_end_date)),
                ),
            )
        }
    }
}

/** The shop coupon's use flow: confirm in the app first, or go straight to the barcode for the POS. */
enum class LegacyCouponVerificationType {
    App,
    POSScan,
    ;

    companion object {
        fun from(verificationTypeDef: String?): LegacyCouponVerificationType =
            if (verificationTypeDef == POSScan.name) POSScan else App
    }
}
