package com.torlanix.base.helper

import android.app.Activity

/** Sets the window's screen brightness: 1f is full, -1f leaves it to the system. */
class BrightnessHelper(private val activity: Activity) {
    fun setBrightness(brightness: Float) {
        val window = activity.window
        window.attributes = window.attributes.apply { screenBrightness = brightness }
    }
}
