package com.torlanix.productcard.repo

import com.torlanix.productcard.data.ProductCardViewOption
import com.torlanix.ui.TagCategoryMode

/** The cards of a list, with the look they are shown in. */
open class DefaultProductCardDataSource : ProductCardDataSource() {
    var categoryMode: TagCategoryMode? = null
        private set
    var cardOption: ProductCardViewOption? = null
        private set

    fun setCategoryMode(mode: TagCategoryMode) {
        categoryMode = mode
    }

    fun setCardOption(option: ProductCardViewOption) {
        cardOption = option
    }
}
