package com.torlanix.utils

import android.widget.TextView
import androidx.core.view.ViewCompat

object ContentDescriptionUtils {
    fun markAsHeading(view: TextView) {
        ViewCompat.setAccessibilityHeading(view, true)
    }
}
