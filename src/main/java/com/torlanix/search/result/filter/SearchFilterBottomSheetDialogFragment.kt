/*
 * Wires the shared product-filter sheet to the activity's SearchResultViewModel. The sheet reads
 * its options from filterInfo and sends the confirmed choice back to applyFilter.
 */
package com.torlanix.search.result.filter

import androidx.fragment.app.activityViewModels
import com.torlanix.category.productfilter.LoadMoreProductTagsCallbackWrapper
import com.torlanix.category.productfilter.SalePageBottomSheetDialogFragment
import com.torlanix.category.productfilter.SalePageListFilterInfo
import com.torlanix.category.productfilter.SalePageListFilterParent
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.search.result.SearchResultViewModel

/** The category filter sheet over a search: options and choice come from and go to the activity's search. */
class SearchFilterBottomSheetDialogFragment : SalePageBottomSheetDialogFragment() {
    /**
     * Scoped to the activity, so this is the same instance the search screen uses.
     */
    private val searchViewModel: SearchResultViewModel by activityViewModels()

    override val salePageListFilterParent: SalePageListFilterParent
        get() = object : SalePageListFilterParent {
            // applyFilter stores the choice and posts a new query.
            override fun applySelectedFilter(filter: SelectedSalePageListFilterOption) = searchViewModel.applyFilter(filter)

            override fun getFilterInfo(): SalePageListFilterInfo = searchViewModel.filterInfo

            override fun getLoadMoreTagsCallbackWrapper() = object : LoadMoreProductTagsCallbackWrapper {
                // Does nothing, so this sheet never loads more tags.
                override fun loadTags() = Unit
            }
        }
}
