/*
 * Builds a vertical grid product card and fills it from a ProductCardSalePageInfo. The children
 * are added once in init, in a fixed order, and setup rewrites their content for each item bound
 * to the card. The ProductCardObserverDelegate is given this card and is restarted for a list
 * position in startObserve. The card also exposes its media pager for inline video and its group
 * chips for picking a SKU.
 */
package com.torlanix.productcard.view

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.R
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.video.VideoProductCard
import com.torlanix.productcard.view.delegate.ProductCardObserverDelegate
import com.torlanix.productcard.view.component.image.ProductCardImageView
import com.torlanix.productcard.view.salepagegroup.ProductCardGroupView
import com.torlanix.productcard.view.salepagegroup.SalePageGroupView

/** A grid product card: media pager, title, price, group items, favourite and cart buttons. */
class ProductCardGridView(context: Context) : LinearLayout(context), ProductCardView, ProductCardGroupView, VideoProductCard {

    override val imageView = ProductCardImageView(context)
    val titleView = TextView(context)
    val priceView = TextView(context)
    override val salePageGroupView = SalePageGroupView(context)
    /** The observers set its checked state themselves, so a tap does not toggle it. */
    override val favoriteButton: CheckBox = object : CheckBox(context) {
        override fun toggle() = Unit
    }.apply { setText(R.string.product_card_favorite) }
    override val addShoppingCartButton = Button(context).apply { setText(R.string.btn_label_addtocart) }
    override var onFavoriteButtonClickListener: ((ProductCardSalePageInfo) -> Unit)? = null
    override var onShoppingCartButtonClickListener: ((ProductCardSalePageInfo) -> Unit)? = null

    private var clickListener: OnProductCardClickListener? = null
    override val itemViewClickListener get() = clickListener
    /**
     * Declared after the child views, so they are already set when the delegate receives this
     * card.
     */
    private val observer = ProductCardObserverDelegate(context, this)
    /**
     * Read only in setup, so a change shows on the next setup call and not on what is already
     * drawn.
     */
    private var shouldShowSalePageGroup = true

    init {
        orientation = VERTICAL
        // The list order is the card's top-to-bottom order; each child fills the width and takes
        // its own height.
        listOf(imageView, titleView, priceView, salePageGroupView, favoriteButton, addShoppingCartButton)
            .forEach { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    }

    fun setItemViewClickListener(listener: OnProductCardClickListener?) {
        clickListener = listener
    }

    fun setShouldShowSalePageGroup(show: Boolean) {
        shouldShowSalePageGroup = show
    }

    fun startObserve(storeOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, position: Int) {
        // Stops the previous observation first, so a reused card is not bound to its old position
        // as well as the new one.
        observer.stopObserve()
        observer.startObserve(storeOwner, lifecycleOwner, position)
    }

    override fun setup(info: ProductCardSalePageInfo) {
        imageView.setupData(info.imageViewData)
        // Appends the selected SKU's name only when selectedSkuIndex points into skus. For skus
        // [S, M], index 1 gives "Title (M)", while index 5 or null gives "Title".
        titleView.text = info.selectedSkuIndex?.let { info.skus.getOrNull(it) }?.let { "${info.title} (${it.name})" } ?: info.title
        priceView.text = context.getString(R.string.product_card_price, info.price)
        // A null favoriteButtonStatus counts as not favourite.
        favoriteButton.isChecked = info.favoriteButtonStatus?.isFavorite == true
        // Shown only with two or more SKUs; with one or none the chips are hidden, though the next
        // line still rebuilds them.
        salePageGroupView.isVisible = shouldShowSalePageGroup && info.skus.size > 1
        salePageGroupView.setup(info.skus, info.selectedSkuIndex)
    }
}
