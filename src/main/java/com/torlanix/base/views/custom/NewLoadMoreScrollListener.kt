package com.torlanix.base.views.custom

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks [loadable] for more once the list shows its last item. */
class NewLoadMoreScrollListener(private val loadable: Loadable) : RecyclerView.OnScrollListener() {

    interface Loadable {
        fun loadMore()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = recyclerView.adapter?.itemCount ?: 0
        if (count > 0 && manager.findLastVisibleItemPosition() >= count - 1) loadable.loadMore()
    }
}
