package com.torlanix.core.global.config.id

import java.util.UUID

object IdManager {
    /** A new id that ties together the analytics events of one screen instance. */
    @JvmStatic
    fun createId(): String = UUID.randomUUID().toString()
}
