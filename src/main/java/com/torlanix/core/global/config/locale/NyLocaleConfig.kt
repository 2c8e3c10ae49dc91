package com.torlanix.core.global.config.locale

import android.content.Context

class NyLocaleConfig(private val context: Context) {
    /** The app's locale as a language tag, e.g. "zh-TW". */
    fun getLocale(): String = context.resources.configuration.locales[0].toLanguageTag()
}
