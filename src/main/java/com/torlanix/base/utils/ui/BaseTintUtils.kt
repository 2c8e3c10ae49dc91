package com.torlanix.base.utils.ui

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat

object BaseTintUtils {

    /** Gives the toolbar's navigation icon and texts the CMS toolbar icon colour. */
    @JvmStatic
    fun tintToolbar(toolbar: Toolbar) {
        val color = CmsColor.getInstance().toolbarIconColor
        toolbar.navigationIcon?.let {
            val icon = DrawableCompat.wrap(it).mutate()
            DrawableCompat.setTint(icon, color)
            toolbar.navigationIcon = icon
        }
        toolbar.setTitleTextColor(color)
        toolbar.setSubtitleTextColor(color)
    }
}
