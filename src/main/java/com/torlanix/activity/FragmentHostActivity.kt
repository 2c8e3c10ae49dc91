/*
 * Abstract host activity whose subclasses pass a layout and a container id. On first creation it
 * inflates the layout and sets the toolbar with id toolbar as the action bar. It then adds the
 * fragment named by the route in the launch intent to the container.
 */
package com.torlanix.activity

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.torlanix.R
import com.torlanix.nineyirouter.RouteMeta

/** Shows the fragment of the route it was started with in [containerId] of [layoutId], under the layout's toolbar. */
abstract class FragmentHostActivity(
    @LayoutRes private val layoutId: Int,
    @IdRes private val containerId: Int,
) : NyActionBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Throws IllegalStateException naming the subclass when the intent carries no fragment
            // route.
            val route = checkNotNull(RouteMeta.fragmentOf(intent)) { "${javaClass.simpleName} needs a fragment route" }
            // commitNow adds the fragment synchronously, so it exists by the time onCreate
            // returns.
            supportFragmentManager.beginTransaction()
                .add(containerId, route.createFragment())
                .commitNow()
        }
    }
}
