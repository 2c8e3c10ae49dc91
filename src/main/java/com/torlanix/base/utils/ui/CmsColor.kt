package com.torlanix.base.utils.ui

import android.graphics.Color
import android.widget.TextView

/** The shop's theme colours, as the CMS sets them. */
class CmsColor private constructor() {

    var statusBarColor: Int = Color.WHITE

    var toolbarIconColor: Int = Color.parseColor("#333333")

    var addShoppingCartButtonColor: Int = Color.parseColor("#FF5353")

    fun setAddShoppingCartButtonColor(button: TextView) {
        button.setBackgroundColor(addShoppingCartButtonColor)
        button.setTextColor(Color.WHITE)
    }

    companion object {
        private val instance = CmsColor()

        @JvmStatic
        fun getInstance(): CmsColor = instance
    }
}
