package com.torlanix.base.config.data

import android.content.Context

/** The referrer (referee code) stored when the app was opened from a member's referral link. */
class RefereeInfo(private val context: Context) {
    var refereeCode: String = ""
        private set

    /** This info filled from storage, or null when no referrer was stored. */
    fun load(): RefereeInfo? {
        refereeCode = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CODE, null)
            ?: return null
        return this
    }

    private companion object {
        const val PREFS = "referee_info"
        const val KEY_CODE = "referee_code"
    }
}
