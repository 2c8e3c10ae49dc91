/*
 * Holds the shop's theme colours in one process-wide instance and applies them to text views and
 * buttons. The colours are defaults until code sets the mutable fields. Most getters derive from
 * themeColor, toolbarIconColor or statusBarColor when they are called, so changing a field changes
 * every style applied after that.
 */
package com.torlanix.base.utils.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.Button
import android.widget.TextView

/** The shop's theme colours, as the CMS sets them. */
class CmsColor private constructor() {

    var statusBarColor: Int = Color.WHITE

    var toolbarIconColor: Int = Color.parseColor("#333333")

    var themeColor: Int = Color.parseColor("#1E88E5")

    fun getThemeTextColor(): Int = Color.WHITE

    fun getAccentColor(): Int = themeColor

    fun getHighlightTextColor(): Int = themeColor

    fun getTagTextColor(): Int = themeColor

    fun getActionBarTextColor(): Int = toolbarIconColor

    fun getThemeBackgroundColor(): Int = themeColor

    /** Filled with the theme colour. */
    fun applyPrimaryStyle(view: TextView) = applyStyle(view, getThemeTextColor(), getThemeBackgroundColor())

    /** Theme-coloured text on white. */
    fun applySecondaryStyle(view: TextView) = applyStyle(view, themeColor, Color.WHITE)

    /** A filled button in the theme colour. */
    fun applyButtonStyle(button: Button) = applyStyle(button, getThemeTextColor(), getThemeBackgroundColor())

    fun applyDisabledStyle(view: TextView) = applyStyle(view, Color.parseColor("#999999"), Color.parseColor("#EEEEEE"))

    private fun applyStyle(view: TextView, text: Int, background: Int) {
        view.setTextColor(text)
        // This tints the existing background instead of replacing it, so the view's background
        // shape is kept. A view with no background shows no fill.
        view.backgroundTintList = ColorStateList.valueOf(background)
    }

    var addShoppingCartButtonColor: Int = Color.parseColor("#FF5353")

    fun setAddShoppingCartButtonColor(button: TextView) {
        // Unlike applyStyle, this replaces the whole background with a solid colour.
        button.setBackgroundColor(addShoppingCartButtonColor)
        button.setTextColor(Color.WHITE)
    }

    /**
     * Any string that Color.parseColor rejects, including null, gives false. For example "#FF5353"
     * is valid, but the five-digit "#12345" is not.
     */
    fun isValidColor(color: String?): Boolean = runCatching { Color.parseColor(color) }.isSuccess

    fun getDefaultTextColor(): Int = toolbarIconColor

    fun getActionBarColor(): Int = statusBarColor

    companion object {
        /**
         * Created once with the class, so every caller reads and writes the same colours.
         */
        private val instance = CmsColor()

        @JvmStatic
        fun getInstance(): CmsColor = instance
    }
}
