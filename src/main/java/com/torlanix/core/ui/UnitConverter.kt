/*
 * Converts dp values and dimension resources to whole pixels.
 */
package com.torlanix.core.ui

import android.util.DisplayMetrics
import android.util.TypedValue

object UnitConverter {
    /**
     * toInt truncates: 1.5 dp at density 2.625 is 3.9375, giving 3 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float, displayMetrics: DisplayMetrics): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics).toInt()

    @JvmStatic
    fun dimenToPx(context: android.content.Context, @androidx.annotation.DimenRes res: Int): Int =
        context.resources.getDimensionPixelSize(res)
}
