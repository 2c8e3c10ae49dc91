package com.torlanix.floatingtoolbox.util

import androidx.recyclerview.widget.RecyclerView
import com.torlanix.floatingtoolbox.view.FloatingToolbox

/** Tells the toolbox whether the list or page it watches is scrolled away from its top. */
class ScrollDetector(private val toolbox: FloatingToolbox) {
    fun attachTo(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                toolbox.onListScrolled(recyclerView.canScrollVertically(-1))
            }
        })
    }

    /** A page's scroll [offset] from its top. */
    fun onScroll(offset: Int) {
        toolbox.onListScrolled(offset > 0)
    }
}
