package com.torlanix.base.utils.ui

import android.graphics.Color

/** The shop's theme colours, as the CMS sets them. */
class CmsColor private constructor() {

    var statusBarColor: Int = Color.WHITE

    var toolbarIconColor: Int = Color.parseColor("#333333")

    companion object {
        private val instance = CmsColor()

        @JvmStatic
        fun getInstance(): CmsColor = instance
    }
}
