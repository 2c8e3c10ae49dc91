package com.torlanix.categorytree

import androidx.lifecycle.ViewModel
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.model.category.Category

/** The categories the category sheet offers, set by the screen that opens it. */
class CategoryTreeBottomSheetViewModel : ViewModel() {
    var categories: List<Category> = emptyList()
        private set

    /** The category last picked in the sheet. */
    var selected: CategoryTreeItem? = null

    fun setCategories(categories: List<Category>) {
        this.categories = categories
    }
}
