package com.torlanix.core.analytics.debug

/** The hidden debug switch: opened, it turns on the app's debug tools. */
object SesameDoor {

    @JvmStatic
    var opened: Boolean = false

    @JvmStatic
    fun isOpened(): Boolean = opened
}
