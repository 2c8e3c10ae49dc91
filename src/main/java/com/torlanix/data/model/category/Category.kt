/*
 * A category's numeric id and its display name.
 */
package com.torlanix.data.model.category

data class Category(val categoryId: Int, val name: String)
