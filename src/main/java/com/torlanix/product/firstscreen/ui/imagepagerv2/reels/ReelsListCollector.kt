/*
 * Collects reels list emissions and refreshes the activity's reels adapter for each one.
 */
package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data.ReelsViewInfo
import kotlinx.coroutines.flow.FlowCollector

class ReelsListCollector(
    private val activity: ProductReelsActivity
) : FlowCollector<List<ReelsViewInfo>> {
    override suspend fun emit(value: List<ReelsViewInfo>) {
        // The emitted list is ignored, so every emission triggers a refresh, even an empty or
        // unchanged list.
        activity.reelsAdapter.refresh()
    }
}
