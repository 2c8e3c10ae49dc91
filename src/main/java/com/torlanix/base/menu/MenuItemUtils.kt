/*
 * Adds a menu item named by MenuEnum, whose click runs a new ShareActionProvider, and returns the
 * provider together with the item.
 */
package com.torlanix.base.menu

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.torlanix.R
import com.torlanix.base.menu.shareview.ShareActionProvider

/**
 * Each entry pairs a menu item id with its title string.
 */
enum class MenuEnum(@IdRes val id: Int, @StringRes val title: Int) {
    Share(R.id.menu_share, R.string.menu_share),
}

/** A menu item added by [MenuItemUtils] with the provider that performs its action. */
class NyMenuItem(val item: MenuItem, val actionProvider: ShareActionProvider)

object MenuItemUtils {
    fun addMenuItem(activity: Activity, menu: Menu, menuEnum: MenuEnum): NyMenuItem {
        val provider = ShareActionProvider(activity)
        // The click counts as handled only once the caller sets a listener on the returned
        // provider, so the caller must call setOnShareListener.
        val item = menu.add(Menu.NONE, menuEnum.id, Menu.NONE, menuEnum.title)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener { provider.onPerformDefaultAction() }
        return NyMenuItem(item, provider)
    }
}
