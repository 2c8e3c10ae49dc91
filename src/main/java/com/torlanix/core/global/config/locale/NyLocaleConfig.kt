package com.torlanix.core.global.config.locale

import android.content.Context

class NyLocaleConfig(private val context: Context) {
    /** The app's locale as a language tag, e.g. "zh-TW". */
    fun getLocale(): String = context.resources.configuration.locales[0].toLanguageTag()

    /** The shop's currency code. */
    fun getCurrency(): String =
        runCatching { java.util.Currency.getInstance(context.resources.configuration.locales[0]).currencyCode }.getOrDefault("TWD")
}
