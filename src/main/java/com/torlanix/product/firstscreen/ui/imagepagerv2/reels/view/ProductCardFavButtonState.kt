package com.torlanix.product.firstscreen.ui.imagepagerv2.reels.view

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The reels favourite button; [animate] is true when the change should be animated. */
class ProductCardFavButtonState {
    var isFavorite by mutableStateOf(false)
        private set
    var animate by mutableStateOf(false)
        private set

    fun updateFavorite(isFavorite: Boolean, animate: Boolean) {
        this.isFavorite = isFavorite
        this.animate = animate
    }
}
