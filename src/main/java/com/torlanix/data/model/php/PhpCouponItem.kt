package com.torlanix.data.model.php

import java.io.Serializable

/** The legacy (php) API's answer: [ReturnCode] is "Success" or the server's error code. */
data class PhpResponse<T>(
    val ReturnCode: String,
    val Message: String?,
    val DisplayCode: String?,
    val Data: T?,
)

/** A shop coupon as the legacy API gives it; dates are epoch milliseconds. */
data class PhpCouponItem(
    val content: PhpCouponContent,
    val coupon: PhpCouponElement,
    val shop: PhpCouponShop,
    val start_date: Long,
    val end_date: Long,
    /** Available, Taken, Used, RunOut or Expired, for the member who asked. */
    val status: String,
) : Serializable

data class PhpCouponContent(val id: Long, val title: String?, val uuid: String?) : Serializable

data class PhpCouponShop(val title: String, val verificationTypeDef: String) : Serializable

data class PhpCouponElement(
    val name: String,
    val description: String?,
    val store: String?,
    val remark: String?,
    /** Null for an unlimited coupon. */
    val count_limit: Int?,
    /** The member's own copy, once taken. */
    val user_coupon_id: Long?,
    val is_vip: Boolean,
    val is_family: Boolean,
    val use_start_date: Long,
    val use_end_date: Long,
    val use_duration: Int,
    val useAfterDayIncluded: Int,
    val useRangeDisplayType: UseRangeDisplayType?,
) : Serializable {
    enum class UseRangeDisplayType { ByCouponStartEndDate, ByDurationDateNow, ByDurationDateNotNow }
}
