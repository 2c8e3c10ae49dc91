package com.torlanix.base.views.appcompat

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torlanix.base.utils.ui.Elevation

/** Fragment base that sets the host's toolbar elevation while it is shown. */
abstract class RetrofitActionBarFragment : Fragment() {

    open fun getToolbarElevation(): Elevation = Elevation.LevelOne

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.let { Elevation.elevate(it, getToolbarElevation()) }
    }
}
