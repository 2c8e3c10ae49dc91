/*
 * Sets the toolbar or a view's elevation from a dp level scaled by the display density.
 * DontChange, a missing action bar and a null view all leave the elevation as it is.
 */
package com.torlanix.base.utils.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Shadow levels of the toolbar and tab strips; [DontChange] leaves the current elevation. */
enum class Elevation(private val dp: Float) {
    LevelZero(0f),
    LevelOne(4f),
    DontChange(-1f),
    ;

    companion object {
        @JvmStatic
        fun elevate(activity: AppCompatActivity, elevation: Elevation) {
            val actionBar = activity.supportActionBar ?: return
            // For example, LevelOne on a density-3 screen gives 4 × 3 = 12 px.
            if (elevation != DontChange) actionBar.elevation = elevation.dp * activity.resources.displayMetrics.density
        }

        @JvmStatic
        fun elevate(view: View?, elevation: Elevation) {
            if (view == null || elevation == DontChange) return
            view.elevation = elevation.dp * view.resources.displayMetrics.density
        }
    }
}
