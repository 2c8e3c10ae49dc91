package com.torlanix.base.enumator

/** How a product list lays out its cards. */
enum class ListMode {
    LARGE,
    GRID,
    LIST,
    ;

    companion object {
        /** The mode named by a category setting ("Large", "Grid", "List"); anything else is GRID. */
        @JvmStatic
        fun getListMode(name: String): ListMode = entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: GRID
    }
}
