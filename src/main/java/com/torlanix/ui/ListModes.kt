package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The card look of a tag category list. */
class TagCategoryMode

/** The card look of search results. */
class SearchResultMode

/** The list of a product list screen, laid out in one of the three list modes. */
class TripleLayoutRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    var hasHeaderPicture = false
        private set
    var tabBar: LinearLayout? = null
        private set

    fun setHasHeaderPicture(has: Boolean) {
        hasHeaderPicture = has
    }

    fun setTabBar(bar: LinearLayout) {
        tabBar = bar
    }

    /** Cards per row: 2 in the grid mode, 1 in the large and list modes. */
    fun setViewSpan(span: Int) {
        (layoutManager as? GridLayoutManager)?.spanCount = span
    }
}
