package com.torlanix.category.productfilter

import android.content.Context
import com.torlanix.base.utils.SalePageProductFilterArgument
import com.torlanix.productfilter.ProductFilterRepository

/** The filter options of a list and its current filter. */
data class SalePageListFilterInfo(
    val payTypes: List<String> = emptyList(),
    val deliveryTypes: List<String> = emptyList(),
    val selected: SalePageProductFilterArgument = SalePageProductFilterArgument(),
)

/** A confirmed filter choice; [count] is how many options it selects (a price range counts once). */
data class SelectedSalePageListFilterOption(val argument: SalePageProductFilterArgument) {
    val count: Int
        get() = argument.payTypes.size + argument.deliveryTypes.size +
            if (argument.minPrice != null || argument.maxPrice != null) 1 else 0
}

/** Who loads more filter options for a list. */
interface LoadMoreProductTagsCallbackWrapper {
    fun loadTags()
}

class SalePageListFilterRepository(
    private val context: Context,
    private val salePageListFilterInfo: SalePageListFilterInfo,
    private val loadMoreTagsCallbackWrapper: (() -> Unit)? = null,
) : ProductFilterRepository {
    override val payTypes get() = salePageListFilterInfo.payTypes
    override val deliveryTypes get() = salePageListFilterInfo.deliveryTypes
    override val initialSelection get() = salePageListFilterInfo.selected

    override fun toSelectedOption(selection: SalePageProductFilterArgument) = SelectedSalePageListFilterOption(selection)

    override fun loadMoreOptions() {
        loadMoreTagsCallbackWrapper?.invoke()
    }
}
