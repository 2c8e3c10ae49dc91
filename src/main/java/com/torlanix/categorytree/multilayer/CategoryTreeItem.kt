package com.torlanix.categorytree.multilayer

/** A category of the category sheet; id 0 is "all". */
class CategoryTreeItem(private val categoryId: Int, val name: String) {
    fun getCategoryId(): Int = categoryId
}
