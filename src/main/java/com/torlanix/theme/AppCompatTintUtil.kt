package com.torlanix.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat

object AppCompatTintUtil {
    /** [normal] text colour, [pressed] while pressed. */
    @JvmStatic
    fun setTextColors(view: TextView, normal: Int, pressed: Int) {
        view.setTextColor(
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(pressed, normal)),
        )
    }

    @JvmStatic
    fun setBackgroundTint(view: View, color: Int) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
    }
}
