/*
 * Stores the referee's name and code in the private "ny_setting" preferences, and reads the member
 * code from MemberStorage.
 */
package com.torlanix.settings

import android.content.Context
import com.torlanix.core.global.config.member.MemberStorage

class NySetting(context: Context) {
    private val prefs = context.getSharedPreferences("ny_setting", Context.MODE_PRIVATE)
    val memberCode: String get() = MemberStorage.getMemberCode()
    /**
     * Returns "" when nothing has been saved.
     */
    val refereeName: String get() = prefs.getString("refereeName", null).orEmpty()
    val refereeCode: String get() = prefs.getString("refereeCode", null).orEmpty()

    /**
     * apply() writes asynchronously, but later reads in this process already see the value.
     */
    fun saveRefereeName(name: String) = prefs.edit().putString("refereeName", name).apply()
    fun saveRefereeCode(code: String) = prefs.edit().putString("refereeCode", code).apply()
}
