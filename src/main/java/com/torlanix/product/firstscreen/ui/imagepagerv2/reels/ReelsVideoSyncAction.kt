/*
 * Passes a pager state to the activity. When sync data is present, it then seeks the video page at
 * the given index to the saved position.
 */
package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import com.torlanix.product.firstscreen.ui.imagepagerv2.productviewer.pager.ProductPagerState
import com.torlanix.product.firstscreen.ui.imagepagerv2.productviewer.video.ProductVideoState
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.data.ProductVideoSyncState

class ReelsVideoSyncAction(
    private val activity: ProductReelsActivity,
    private val pagerState: ProductPagerState,
    private val syncState: ProductVideoSyncState?,
    private val index: Int
) {
    suspend operator fun invoke() {
        // This must run before the lookup below, which reads the pager state back from the
        // activity.
        activity.updatePagerState(pagerState)
        syncState?.let {
            // The result is null when there is no pager state or pages, and a non-null page of
            // another type makes the cast throw.
            val page = activity.getPagerState()?.pages?.get(index) as ProductVideoState?
            page?.seekTo(
                it.position
            )
        }
    }
}
