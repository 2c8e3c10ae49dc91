/*
 * Persists the popup ad's display state in its own SharedPreferences file; before any save, the
 * getters give an empty id, a time of 0 and a count of 0.
 */
package com.torlanix.base.repo.sharedprefs

import android.content.Context

/** The last popup ad shown, when, and how many shows it has left. */
class PopupAdPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("popup_ad", Context.MODE_PRIVATE)
    val adId: String get() = prefs.getString("adId", null).orEmpty()
    val lastShowTime: Long get() = prefs.getLong("lastShowTime", 0)
    val remainingCount: Int get() = prefs.getInt("remainingCount", 0)

    /**
     * apply() writes to disk in the background, and the new value can be read at once.
     */
    fun saveAdId(id: String) = prefs.edit().putString("adId", id).apply()
    fun saveLastShowTime(time: Long) = prefs.edit().putLong("lastShowTime", time).apply()
    fun saveRemainingCount(count: Int) = prefs.edit().putInt("remainingCount", count).apply()
}
