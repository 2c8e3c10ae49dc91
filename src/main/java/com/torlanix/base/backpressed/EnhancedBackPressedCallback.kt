package com.torlanix.base.backpressed

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

/** A back callback that can hand one press on to the default handling or close the activity. */
class EnhancedBackPressedCallback(
    private val activity: ComponentActivity,
    private val onBack: (EnhancedBackPressedCallback) -> Unit,
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = onBack(this)

    fun passToDefault() {
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }

    fun exit() {
        activity.finish()
    }
}
