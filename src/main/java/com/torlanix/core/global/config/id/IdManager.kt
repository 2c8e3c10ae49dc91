package com.torlanix.core.global.config.id

import java.util.UUID

object IdManager {
    /** A new id that ties together the analytics events of one screen instance. */
    @JvmStatic
    fun createId(): String = UUID.randomUUID().toString()

    /** A new id for one search, shared by its analytics and its requests. */
    fun generateSearchId(): String = createId()

    /** This install's device id, kept once set (push registration sets it). */
    private var deviceId: String = ""

    @JvmStatic
    fun getDeviceId(): String = deviceId

    @JvmStatic
    fun setDeviceId(id: String) {
        deviceId = id
    }

    @JvmStatic
    fun hasDeviceId(): Boolean = deviceId.isNotEmpty()
}
