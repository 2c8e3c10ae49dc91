package com.torlanix.data.bffmodel.mainactivity

/** An announcement: [code] 101 force update, 103 optional update, 105 close-app notice, 201 notice. */
class Announcement(val id: Long = 0, val code: Int = 0, val message: String = "")

class ForceLogout(val memberCode: String = "", val message: String = "")

class AnnouncementWrapper(
    val announcements: List<Announcement> = emptyList(),
    val forceLogouts: List<ForceLogout> = emptyList(),
)

class AppInfo(val packageName: String = "", val isNonGooglePlay: Boolean = false)
