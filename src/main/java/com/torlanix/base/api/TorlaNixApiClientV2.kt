/*
 * Models a device's push-notification profile and reads or writes it through MainActivityService;
 * the property names start upper-case, hence the suppression.
 */
@file:Suppress("PropertyName")

package com.torlanix.base.api

import com.torlanix.mainactivity.MainActivityService
import com.torlanix.mainactivity.onMain

class APPPushProfile(val name: String = "", var switchValue: Boolean = false)

class NotifyProfileData(val APPPushProfileList: List<APPPushProfile> = emptyList())

/** A device's push-notification profile. */
class NotifyProfileReturnCode(val DeviceId: String = "", val Data: NotifyProfileData = NotifyProfileData())

object TorlaNixApiClientV2 {
    /**
     * This is a getter, so every access builds a fresh service.
     */
    private val service get() = createApiService(MainActivityService::class.java)

    fun getNotifyProfile(deviceId: String) = service.getNotifyProfile(deviceId).onMain()

    /**
     * The profile's DeviceId is passed on its own, beside the whole profile.
     */
    fun updateNotifyProfile(profile: NotifyProfileReturnCode) = service.updateNotifyProfile(profile.DeviceId, profile).onMain()
}
