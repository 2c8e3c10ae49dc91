package com.torlanix.theme

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

object AppCompatTintUtil {
    @JvmStatic
    fun getNotOpenBackground(): Drawable = ColorDrawable(Color.parseColor("#EEEEEE"))

    @JvmStatic
    fun getSoldOutBackground(): Drawable = ColorDrawable(Color.parseColor("#BBBBBB"))
}
