package com.torlanix.base.views.appcompat

import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A list fragment with pull to refresh; [onRefresh] runs when the member pulls the list down. */
abstract class PullToRefreshFragmentV3 : ActionBarFragment(), SwipeRefreshLayout.OnRefreshListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    fun initSwipeRefreshLayout(layout: SwipeRefreshLayout) {
        swipeRefreshLayout = layout
    }

    fun getRefreshLayout(): SwipeRefreshLayout? = swipeRefreshLayout

    fun setToolbarTitle(title: String) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    fun setupPullToRefresh() {
        swipeRefreshLayout?.setOnRefreshListener(this)
    }

    open fun isRefreshing(): Boolean = swipeRefreshLayout?.isRefreshing == true

    /** Hides the spinner of a pull in progress. */
    fun stopRefreshing() {
        swipeRefreshLayout?.isRefreshing = false
    }

    /** Ends a refresh once the new data is shown. */
    fun finishRefreshing() {
        swipeRefreshLayout?.isRefreshing = false
    }

    fun setCustomActionBarView(view: View) {
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setCustomView(view, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT))
    }
}

/** Passes scroll events on to [listener]. */
class NewPauseOnScrollListener(private val listener: RecyclerView.OnScrollListener?) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        listener?.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        listener?.onScrolled(recyclerView, dx, dy)
    }
}
