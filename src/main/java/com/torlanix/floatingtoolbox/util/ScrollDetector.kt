package com.torlanix.floatingtoolbox.util

import android.view.View
import com.torlanix.floatingtoolbox.view.FloatingToolbox

/** Shows the toolbox's back-to-top button once the page is scrolled down. */
class ScrollDetector(private val toolbox: FloatingToolbox) {
    fun onScroll(offset: Int) {
        toolbox.topButton.visibility = if (offset > 0) View.VISIBLE else View.GONE
    }
}
