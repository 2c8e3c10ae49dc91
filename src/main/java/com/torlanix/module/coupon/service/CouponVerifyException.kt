package com.torlanix.module.coupon.service

/** Why a coupon can't be used; for UNKNOWN_WITH_DISPLAY_CODE [message] is the server's display code. */
class CouponVerifyException(val errorCode: ErrorCode, override val message: String = "") : Exception(message) {

    enum class ErrorCode {
        GET_DATA_ERROR,
        OVER_USE_DATE,
        COUPON_TYPE_UNKNOWN,
        SYSTEM_ERROR,
        UNKNOWN,
        UNKNOWN_WITH_DISPLAY_CODE,
        ERROR_WITH_SERVER_MESSAGE,
    }

    companion object {
        /** The exception for a verify answer that isn't a success. */
        fun fromServer(returnCode: String, message: String?, displayCode: String?): CouponVerifyException = when {
            returnCode == "OverUseDate" -> CouponVerifyException(ErrorCode.OVER_USE_DATE)
            returnCode == "TypeUnknown" -> CouponVerifyException(ErrorCode.COUPON_TYPE_UNKNOWN)
            returnCode == "SystemError" -> CouponVerifyException(ErrorCode.SYSTEM_ERROR)
            returnCode == "Error" && !message.isNullOrEmpty() -> CouponVerifyException(ErrorCode.ERROR_WITH_SERVER_MESSAGE, message)
            !displayCode.isNullOrEmpty() -> CouponVerifyException(ErrorCode.UNKNOWN_WITH_DISPLAY_CODE, displayCode)
            else -> CouponVerifyException(ErrorCode.UNKNOWN)
        }
    }
}
