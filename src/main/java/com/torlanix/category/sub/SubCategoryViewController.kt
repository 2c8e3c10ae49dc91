/*
 * The sub-category bar lays its names out over a fixed number of rows. After bind places that bar
 * in the container, each LiveData emission rebuilds its names, hides the container when the list
 * is empty and reports to the placeholder listener. Both listeners are read when used, so they
 * work whether they are set before or after bind.
 */
package com.torlanix.category.sub

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.torlanix.base.views.custom.ScrimView

data class SubCategoryWrapper(val id: Int, val name: String)

/** The bar of sub-category names; [rows] is how many lines it takes. */
abstract class AbsSubCategoryCollapseView(context: Context, private val rows: Int) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    fun setItems(items: List<SubCategoryWrapper>, onClick: (Int) -> Unit) {
        removeAllViews()
        // Every row is added, even when there are fewer items than rows.
        val lines = List(rows) { LinearLayout(context).also { addView(it) } }
        // Items are dealt round-robin: 5 items on 2 rows put 0, 2 and 4 on the first row and 1 and
        // 3 on the second.
        items.forEachIndexed { index, item ->
            lines[index % rows].addView(TextView(context).apply {
                text = item.name
                // Padding is in pixels, not dp.
                setPadding(16, 8, 16, 8)
                setOnClickListener { onClick(item.id) }
            })
        }
    }
}

class SubCategoryCollapseView(context: Context) : AbsSubCategoryCollapseView(context, 1)

class SubCategoryCollapseViewTwoLine(context: Context) : AbsSubCategoryCollapseView(context, 2)

/** Shows the sub-categories of the list in [container] and reports taps on them. */
class SubCategoryViewController(
    private val container: LinearLayout,
    private val scrimView: ScrimView,
    private val collapseView: AbsSubCategoryCollapseView,
    private val collapseRatio: Float,
    private val expanded: Boolean,
) {
    private var onPlaceholderVisibilityChange: ((Boolean) -> Unit)? = null
    private var onClick: ((Int) -> Unit)? = null

    fun bind(wrappers: LiveData<List<SubCategoryWrapper>>, owner: LifecycleOwner) {
        container.removeAllViews()
        container.addView(collapseView)
        // The scrim is shown only for an expanded controller.
        scrimView.visibility = if (expanded) View.VISIBLE else View.GONE
        wrappers.observe(owner) { items ->
            collapseView.setItems(items) { onClick?.invoke(it) }
            container.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            onPlaceholderVisibilityChange?.invoke(items.isNotEmpty())
        }
    }

    fun setOnPlaceholderVisibilityChangeListener(listener: (Boolean) -> Unit) {
        onPlaceholderVisibilityChange = listener
    }

    fun setOnSubCategoryClickListener(listener: (Int) -> Unit) {
        onClick = listener
    }
}
