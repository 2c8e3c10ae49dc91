/*
 * Adds a share item to a menu at construction and forwards its clicks to a
 * ProductMenuClickedListener.
 */
package com.torlanix.base.menu.menuhelper

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import com.torlanix.module.base.R

interface ProductMenuClickedListener {
    fun onShareClick()
}

/** Adds the share item to a product or coupon screen's menu. */
class ProductMenuHelper(activity: FragmentActivity, menu: Menu, listener: ProductMenuClickedListener) {
    init {
        // The item is shown in the bar only if there is room.
        menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, activity.getString(R.string.menu_share))
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            .setOnMenuItemClickListener {
                listener.onShareClick()
                // Returning true marks the click as handled.
                true
            }
    }
}
