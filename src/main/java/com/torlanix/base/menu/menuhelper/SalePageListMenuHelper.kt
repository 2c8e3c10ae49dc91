/*
 * Adds a share item at construction, always shown in the bar, and passes its clicks to a
 * ShareClickedListener.
 */
package com.torlanix.base.menu.menuhelper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.torlanix.R
import com.torlanix.base.menu.shareview.ShareClickedListener

/** Adds the share item to a list screen's menu. */
class SalePageListMenuHelper(activity: Activity, menu: Menu, listener: ShareClickedListener) {
    init {
        menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, activity.getString(R.string.menu_share))
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener {
                listener.onShareClicked()
                // Returning true consumes the click, so no other handling runs.
                true
            }
    }
}
