/*
 * Copies the favorite flag from the current sale page info into the favorite button state, so the
 * button reflects the loaded page.
 */
package com.torlanix.product.firstscreen.ui.imagepagerv2.reels

import androidx.compose.runtime.State
import com.torlanix.product.firstscreen.ui.imagepagerv2.reels.view.ProductCardFavButtonState
import com.torlanix.productcard.data.ProductCardSalePageInfo

class ReelsFavoriteAction(
    private val salePageInfo: State<ProductCardSalePageInfo?>,
    private val favButtonState: ProductCardFavButtonState
) {
    suspend operator fun invoke() {
        val isFavorite = salePageInfo.value?.favoriteButtonStatus?.isFavorite
        // If the page info, its button status or the flag is null, nothing is updated and the
        // button keeps its previous state.
        isFavorite?.let {
            favButtonState.updateFavorite(
                it,
                false
            )
        }
    }
}
