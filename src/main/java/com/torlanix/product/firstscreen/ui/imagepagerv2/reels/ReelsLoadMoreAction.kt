package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import androidx.compose.runtime.State
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data.ReelsViewInfo

class ReelsLoadMoreAction(
    private val reelsState: State<List<ReelsViewInfo>>,
    private val index: Int,
    private val activity: ProductReelsActivity
) {
    suspend operator fun invoke() {
        // With 20 items, lastIndex is 19, so any index from 14 upward triggers loadMore.
        if (reelsState.value.lastIndex <= index + 5) {
            // load more once the current item is within 5 of the end of the list
            activity.reelsViewModel.loadMore()
        }
    }
}
