/*
 * Stacks three TextViews vertically: the category name, a line of category names, and the tree
 * button. In the line of names the current category is bracketed, as in "Shoes | [Bags] | Hats".
 * setCategories also records the current id, which the tree button passes to its listener.
 */
package com.torlanix.category.navbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.R

data class CategoryDisplay(val id: Int, val name: String)

/** The bar naming the current category among its neighbours, with a button for the category tree. */
class CategoryNavBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val nameView = TextView(context)
    val categoriesView = TextView(context)
    val treeButton = TextView(context).apply { setText(R.string.category_tree) }
    /**
     * Stays 0 until setCategories runs. It is read at click time, so a later setCategories changes
     * what the button reports.
     */
    private var currentId = 0

    init {
        orientation = VERTICAL
        addView(nameView)
        addView(categoriesView)
        addView(treeButton)
    }

    fun setCategoryName(name: String) {
        nameView.text = name
    }

    fun setCategories(categories: List<CategoryDisplay>, currentCategoryId: Int) {
        currentId = currentCategoryId
        categoriesView.text = categories.joinToString(" | ") { if (it.id == currentCategoryId) "[${it.name}]" else it.name }
    }

    fun setOnShowCategoryTreeListener(listener: (Int) -> Unit) {
        treeButton.setOnClickListener { listener(currentId) }
    }
}
