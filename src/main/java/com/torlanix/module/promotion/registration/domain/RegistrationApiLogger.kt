package com.torlanix.module.promotion.registration.domain

/**
 * 抽象 promotion registration 的 API 呼叫記錄。
 *
 * 提供兩種呼叫面：
 *  - [logFailure] — API 失敗時回報例外。
 *  - [logCall] — 成功或失敗都會呼叫，記錄 op name、耗時與結果。
 */
interface RegistrationApiLogger {

    /**
     * operation is the channel label, such as "online-register" or "instore-register".
     */
    fun logFailure(operation: String, throwable: Throwable)

    fun logCall(operation: String, durationMillis: Long, isSuccess: Boolean)
}
