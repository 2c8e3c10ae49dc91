package com.torlanix.base.utils

import androidx.activity.ComponentActivity
import androidx.activity.addCallback

/** Runs [onBack] for the system back and for onBackPressedDispatcher.onBackPressed(), instead of finishing. */
fun ComponentActivity.addEnhancedBackPressedCallback(onBack: () -> Unit) {
    onBackPressedDispatcher.addCallback(this) { onBack() }
}
