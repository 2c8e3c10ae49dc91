package com.torlanix.category.salepagetoolbarcontroller

import android.view.View
import android.widget.LinearLayout

/**
 * Run on every scroll of a list: keeps the list's [tabBar] (filter, sort and list-mode buttons)
 * shown; this app does not slide it away, so its height and offset are not needed.
 */
class TabBarController(private val tabBar: LinearLayout, heightPx: Int, offsetPx: Int) : () -> Unit {
    override fun invoke() {
        tabBar.visibility = View.VISIBLE
    }
}
