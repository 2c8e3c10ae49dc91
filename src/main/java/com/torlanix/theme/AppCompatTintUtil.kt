/*
 * Static helpers, callable from Java, that colour views: a text colour that changes while pressed,
 * a one-colour background tint, and flat grey drawables for the not-open and sold-out states.
 */
package com.torlanix.theme

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat

object AppCompatTintUtil {
    /** [normal] text colour, [pressed] while pressed. */
    @JvmStatic
    fun setTextColors(view: TextView, normal: Int, pressed: Int) {
        // A state list uses its first matching entry, so the pressed set must come first; the
        // empty set after it matches every state and gives [normal].
        view.setTextColor(
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(pressed, normal)),
        )
    }

    @JvmStatic
    fun setBackgroundTint(view: View, color: Int) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
    }

    @JvmStatic
    fun getNotOpenBackground(): Drawable = ColorDrawable(Color.parseColor("#EEEEEE"))

    @JvmStatic
    fun getSoldOutBackground(): Drawable = ColorDrawable(Color.parseColor("#BBBBBB"))
}
