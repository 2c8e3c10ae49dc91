package com.torlanix.productcard.repo

import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.productcard.data.ProductCardViewOption
import com.torlanix.ui.SearchResultMode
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

    var screenName: String? = null
        private set
    var cardMode: SearchResultMode? = null
        private set

    /** The member's favourite sale page ids, marked on the cards of [updateEntities]. */
    var favoriteIds: List<String> = emptyList()

    /** The products shown so far, by sale page id. */
    val mutableEntityCache = mutableMapOf<Long, ProductCardEntity>()

    fun setScreenName(name: String) {
        screenName = name
    }

    fun setCardMode(mode: SearchResultMode) {
        cardMode = mode
    }

    fun updateEntities(entities: List<ProductCardEntity>) = setProducts(entities, favoriteIds)
}
