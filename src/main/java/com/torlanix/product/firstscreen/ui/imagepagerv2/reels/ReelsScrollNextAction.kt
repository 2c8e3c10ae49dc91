package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import androidx.compose.foundation.pager.PagerState

/**
 * Scrolls to the next page unless already on the last one.
 */
class ReelsScrollNextAction(
    private val pagerState: PagerState
) {
    suspend operator fun invoke() {
        // pageCount - 1 is the last index, so with zero pages nothing scrolls.
        if (pagerState.currentPage < pagerState.pageCount - 1) {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }
}
