package com.torlanix.base.utils

import androidx.activity.ComponentActivity
import com.torlanix.base.backpressed.EnhancedBackPressedCallback

/** Runs [onBack] for the system back and for onBackPressedDispatcher.onBackPressed(), instead of finishing. */
fun ComponentActivity.addEnhancedBackPressedCallback(onBack: (EnhancedBackPressedCallback) -> Unit) {
    onBackPressedDispatcher.addCallback(this, EnhancedBackPressedCallback(this, onBack))
}
