package com.torlanix.base.repo

import android.content.Context

/** The member's last known location, as the app last stored it (null until one is known). */
class LastLocationPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("last_location", Context.MODE_PRIVATE)

    val latitude: Double? get() = prefs.getString("latitude", null)?.toDoubleOrNull()
    val longitude: Double? get() = prefs.getString("longitude", null)?.toDoubleOrNull()
}
