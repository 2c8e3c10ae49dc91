/*
 * Turns registration API outcomes into Crashlytics entries, each tagged with the same
 * PromotionRegistration op=<operation> prefix.
 */
package com.torlanix.module.promotion.registration.domain

import com.torlanix.core.analytics.crashlytics.NyCrashlytics

/**
 * Promotion Registration 的 [RegistrationApiLogger] 預設實作。
 *
 * 失敗以 non-fatal exception 回報至 [NyCrashlytics]，每次呼叫的耗時與結果則寫成 log。
 */
class CrashlyticsRegistrationApiLogger(
    private val crashlytics: NyCrashlytics = NyCrashlytics.getInstance(),
) : RegistrationApiLogger {

    override fun logFailure(operation: String, throwable: Throwable) {
        // The original throwable becomes the cause, so its stack trace stays attached under the
        // wrapper message.
        crashlytics.recordException(Exception("PromotionRegistration op=$operation failed", throwable))
    }

    override fun logCall(operation: String, durationMillis: Long, isSuccess: Boolean) {
        // For example, a successful online-register call of 120 ms logs "PromotionRegistration
        // op=online-register durationMs=120 success=true".
        crashlytics.log("PromotionRegistration op=$operation durationMs=$durationMillis success=$isSuccess")
    }
}
