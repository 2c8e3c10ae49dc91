/*
 * Decides which home-screen notices and forced logouts to act on, reporting through a callback
 * whether anything will be shown. AnnouncementHelper scans announcements from a start index and
 * hands the first eligible one's code and message to the MainActivityActionController. Plain
 * notices are remembered in private SharedPreferences so they appear once. ForceLogoutHelper logs
 * out the current member when the list names them, passes the message to the controller, and shows
 * it in a dialog whose dismissal tells the controller the action finished.
 */
package com.torlanix.announcement

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.base.modulecontract.LoginManager
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.data.bffmodel.mainactivity.Announcement
import com.torlanix.data.bffmodel.mainactivity.ForceLogout
import com.torlanix.mainactivity.MainActivityActionController

/** The plain notices (201) already shown, so each shows once. */
class AnnouncementSharedPreferencesHelper(context: Context) {
    /**
     * Keyed by the announcement id as text with the value true once shown; clear forgets every id.
     */
    private val prefs = context.getSharedPreferences("announcement", Context.MODE_PRIVATE)

    fun isShown(id: Long) = prefs.getBoolean(id.toString(), false)

    fun saveShown(id: Long) = prefs.edit().putBoolean(id.toString(), true).apply()

    fun clear() = prefs.edit().clear().apply()
}

/** Picks the announcement to show: known codes only, and a plain notice only once. */
class AnnouncementHelper(
    private val activity: FragmentActivity,
    private val controller: MainActivityActionController,
    private val onResult: (isShow: Boolean) -> Unit,
) {
    fun show(announcements: List<Announcement>, index: Int) {
        val prefs = AnnouncementSharedPreferencesHelper(activity)
        // Codes 101, 103 and 105 qualify every time, and 201 only if its id is not yet stored; for
        // example, with index 1 and codes [101, 201, 999], drop skips 101, 201 is picked if
        // unseen, and 999 is never picked.
        val announcement = announcements.drop(index).firstOrNull {
            it.code in listOf(101, 103, 105) || (it.code == 201 && !prefs.isShown(it.id))
        }
        // Also reached when index is at or past the list's end, since drop then gives an empty
        // list.
        if (announcement == null) {
            onResult(false)
            return
        }
        // Marked as shown before the controller receives it, so a 201 notice is not offered again
        // on a later call.
        if (announcement.code == 201) prefs.saveShown(announcement.id)
        controller.setAnnouncement(announcement.code, announcement.message)
        onResult(true)
    }
}

/** Logs the member out when the shop asked for it, and tells them why. */
class ForceLogoutHelper(
    private val activity: FragmentActivity,
    private val loginManager: LoginManager,
    private val controller: MainActivityActionController,
    private val onResult: (isShow: Boolean) -> Unit,
) {
    fun check(forceLogouts: List<ForceLogout>) {
        // Compared against the stored member code; when several entries match, the first one wins.
        val logout = forceLogouts.firstOrNull { it.memberCode == MemberStorage.getMemberCode() }
        // An entry with an empty member code is ignored even when it matches.
        if (logout == null || logout.memberCode.isEmpty()) {
            onResult(false)
            return
        }
        loginManager.logout()
        controller.setForceLogoutMessage(logout.message)
        onResult(true)
    }

    /**
     * Dismissal, by the OK button or otherwise, calls controller.onActionFinished, which ends this
     * step for the controller.
     */
    fun showForceLogoutDialog(message: String) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.force_logout_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { controller.onActionFinished() }
            .show()
    }
}
