/*
 * Lets the filter sheet read filter info and tag loading from its host and send back the chosen
 * filter.
 */
package com.torlanix.category.productfilter

interface SalePageListFilterParent {
    fun applySelectedFilter(filter: SelectedSalePageListFilterOption)
    fun getFilterInfo(): SalePageListFilterInfo
    fun getLoadMoreTagsCallbackWrapper(): LoadMoreProductTagsCallbackWrapper
}
