/*
 * Three properties read and written straight through to the "login_phone" preferences, with each
 * setter applied asynchronously.
 */
package com.torlanix.core.shared.preferences.login

import android.content.Context

/** The phone of the last login, kept to pre-fill the next one. */
class LoginPhoneShareprefs(context: Context) {
    private val prefs = context.getSharedPreferences("login_phone", Context.MODE_PRIVATE)

    var cellPhone: String
        get() = prefs.getString("cell_phone", "") ?: ""
        set(value) = prefs.edit().putString("cell_phone", value).apply()

    var countryCode: String
        get() = prefs.getString("country_code", "") ?: ""
        set(value) = prefs.edit().putString("country_code", value).apply()

    /**
     * Reads 0 when never saved, while the string properties read empty.
     */
    var countryId: Int
        get() = prefs.getInt("country_id", 0)
        set(value) = prefs.edit().putInt("country_id", value).apply()
}
