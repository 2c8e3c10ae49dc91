/*
 * Computes item offsets in a GridLayoutManager list from a dimension resource. Items spanning two
 * columns get vertical gaps and optional outer gaps. Single-span items split the gap with their
 * neighbours. Items in the first row can be pushed down by a top offset. Nothing is applied until
 * setSpace sets a resource.
 */
package com.torlanix.category.decoration

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.category.SalePageListMode

/** Even gaps around the cards of a list; full-row items (header, blocks) get no side gaps. */
class SpacesItemDecoration : RecyclerView.ItemDecoration() {
    private var mode = SalePageListMode.GRID
    @DimenRes
    private var spaceRes = 0
    private var includeEdge = false
    private var hasHeader = false

    fun setMode(mode: SalePageListMode) {
        this.mode = mode
    }

    fun setSpace(@DimenRes res: Int) {
        spaceRes = res
    }

    fun setIncludeEdge(include: Boolean) {
        includeEdge = include
    }

    private var topOffset = 0

    /** Extra space above the first row, e.g. under a bar laid over the list. */
    fun setTopOffset(px: Int?) {
        topOffset = px ?: 0
    }

    fun setHasHeader(hasHeader: Boolean) {
        this.hasHeader = hasHeader
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (spaceRes == 0) return
        val space = parent.resources.getDimensionPixelSize(spaceRes)
        // Items whose layout params are not GridLayoutManager's get no offsets.
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (params.spanSize == 2) {
            // Example with a 16px space: a full-width item gets 8 above and below, and 16 on each
            // side only with includeEdge.
            outRect.set(if (includeEdge) space else 0, space / 2, if (includeEdge) space else 0, space / 2)
            return
        }
        val left = params.spanIndex == 0
        // With includeEdge, a span-0 item gets 16 left and 8 right, and its neighbour gets 8 left
        // and 16 right. The inner gap is then 16, like the outer edges. Without includeEdge, each
        // side gets 8.
        outRect.set(if (left && includeEdge) space else space / 2, space / 2, if (!left && includeEdge) space else space / 2, space / 2)
        // Adapter positions below the span count get the top offset, for example items 0 and 1
        // with two columns.
        if (parent.getChildAdapterPosition(view) < (parent.layoutManager as GridLayoutManager).spanCount) outRect.top += topOffset
    }
}
