package com.torlanix.utils

import android.widget.TextView
import androidx.core.view.ViewCompat

object ContentDescriptionUtils {
    fun markAsHeading(view: TextView) {
        ViewCompat.setAccessibilityHeading(view, true)
    }

    /** The view is read out as its text. */
    fun applyContentDescription(view: TextView) {
        view.contentDescription = view.text
    }
}
