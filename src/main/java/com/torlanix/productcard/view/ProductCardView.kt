/*
 * Declares what a product card exposes for binding: its favourite and cart buttons, media pager
 * and item click listener, the callbacks for both buttons, and setup to draw one sale page's data.
 */
package com.torlanix.productcard.view

import android.view.View
import android.widget.CheckBox
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.view.component.image.ProductCardImageView

/** A product card view the observers bind. */
interface ProductCardView {
    val favoriteButton: CheckBox
    val addShoppingCartButton: View
    val imageView: ProductCardImageView
    val itemViewClickListener: OnProductCardClickListener?
    var onFavoriteButtonClickListener: ((ProductCardSalePageInfo) -> Unit)?
    var onShoppingCartButtonClickListener: ((ProductCardSalePageInfo) -> Unit)?

    fun setup(info: ProductCardSalePageInfo)
}
