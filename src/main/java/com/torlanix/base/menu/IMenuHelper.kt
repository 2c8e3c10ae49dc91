package com.torlanix.base.menu

import android.view.Menu

interface IMenuHelper {
    fun refresh()
}

/** The main screen's menu: it holds no items, so a refresh only redraws it. */
class EmptyMenuHelper(private val menu: Menu) : IMenuHelper {
    override fun refresh() {
        menu.clear()
    }
}
