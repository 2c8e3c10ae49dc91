package com.torlanix.productcard.data

/** Which buttons the cards of a list show. */
data class ProductCardViewOption(val showAddToCartButton: Boolean, val showFavoriteButton: Boolean)
