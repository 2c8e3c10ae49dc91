package com.torlanix

import android.app.Activity
import android.view.View

/** The main screen's bottom navigation (id bottom_navigation_view) of an activity. */
object NyBottomNavigationViewUtils {
    fun setBottomNavigationVisibility(activity: Activity?, isVisible: Boolean) {
        activity?.findViewById<View>(R.id.bottom_navigation_view)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
