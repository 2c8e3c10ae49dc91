package com.torlanix.core.locale

import android.content.Context
import java.util.Locale

/** The app's language: the one the user picked in the app (saved under [KEY_LANGUAGE]), or the device's. */
object LocaleUtils {

    private const val PREFS = "com.torlanix.locale"
    private const val KEY_LANGUAGE = "language.tag"

    @JvmStatic
    fun getAppLocale(context: Context): Locale {
        val tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
        return if (tag.isNullOrEmpty()) Locale.getDefault() else Locale.forLanguageTag(tag)
    }

    @JvmStatic
    fun createLocalizedContext(context: Context): Context {
        val configuration = context.resources.configuration
        configuration.setLocale(getAppLocale(context))
        return context.createConfigurationContext(configuration)
    }
}
