package com.torlanix.data.model.ecoupon.v2

enum class CouponType { Discount, Gift, Store, ECouponCustom }

/** How a coupon is used in store: confirmed in the app, scanned by the POS, or a kind this app doesn't know. */
enum class CouponVerificationType {
    App,
    POSScan,
    Unknown,
    ;

    companion object {
        fun from(verificationTypeDef: String?): CouponVerificationType =
            entries.firstOrNull { it.name == verificationTypeDef } ?: Unknown
    }
}
