/*
 * Wraps SalePageCategoryAdapterV3 for tag lists. Its own ViewType mirrors the base enum by
 * constant name, and every conversion goes through valueOf. Card clicks reach a ClickRelay that is
 * handed to the base adapter at construction, so a listener set later is still called.
 */
package com.torlanix.category.tagcategory

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.category.decoration.SpacesItemDecoration
import com.torlanix.category.newcategory.OnSalePageCategoryProductCardClick
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.productcard.OnProductCardClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.video.ProductCardVideoActivationManager

typealias TagCategoryItemDecoration = SpacesItemDecoration

/** A tag list: the category list's rows, fed by [TagCategoryViewModel]'s items. */
class TagCategoryAdapter private constructor(
    storeOwner: ViewModelStoreOwner,
    lifecycleOwner: LifecycleOwner,
    videoActivationManager: ProductCardVideoActivationManager,
    private val clicks: ClickRelay,
) : SalePageCategoryAdapterV3(storeOwner, lifecycleOwner, clicks, true, videoActivationManager) {

    /**
     * Supplies a fresh ClickRelay, so the base adapter holds the relay from the start.
     */
    constructor(storeOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, videoActivationManager: ProductCardVideoActivationManager) :
        this(storeOwner, lifecycleOwner, videoActivationManager, ClickRelay())

    enum class ViewType {
        // Each name must also exist in the base ViewType, or the valueOf conversions throw.
        RECOMMEND_A, RECOMMEND_B_HEADER, RECOMMEND_B_FOOTER, RECOMMEND_B_LOADING, RECOMMEND_B, LARGE, GRID, LIST;

        companion object {
            /**
             * Looks up the base id of each same-named constant; an id matching none gives null.
             */
            fun fromId(id: Int): ViewType? = entries.firstOrNull { SalePageCategoryAdapterV3.ViewType.valueOf(it.name).id == id }
        }
    }

    private class ClickRelay : OnSalePageCategoryProductCardClick {
        var listener: OnProductCardClickListener? = null

        /**
         * The index is dropped; only the card info reaches the listener.
         */
        override fun onProductClick(info: ProductCardSalePageInfo, index: Int) {
            listener?.onCardClick(info)
        }

        override fun onProductReelsClick(info: ProductCardSalePageInfo, index: Int) {
            listener?.onReelsMediaClick(info)
        }
    }

    private var onRecommendProductClick: ((ProductCardEntity, String?, Boolean) -> Unit)? = null

    fun setOnProductCardClickListener(listener: OnProductCardClickListener) {
        clicks.listener = listener
    }

    /** The product, its recommendation tracking info and whether to open its page. */
    fun setOnRecommendProductClick(listener: (ProductCardEntity, String?, Boolean) -> Unit) {
        onRecommendProductClick = listener
    }

    override fun onRecommendProductClick(product: ProductCardEntity) {
        // A recommend click from the base adapter is always reported with no tracking info and
        // with opening the page set to true.
        onRecommendProductClick?.invoke(product, null, true)
    }

    fun currentViewType(): ViewType = ViewType.valueOf(currentType.name)

    fun changeViewType(type: ViewType) = setViewType(SalePageCategoryAdapterV3.ViewType.valueOf(type.name))

    fun updateRecommendA(item: TagRecommendA) = setRecommendProductsA(item.wrapper())

    fun addRecommendB(item: TagRecommendB) = setRecommendProductsB(item.wrapper())

    /**
     * Replaces the held products, then rebuilds the rows from them.
     */
    fun setSalePageList(list: List<ProductCardEntity>) {
        products.clear()
        products += list
        rebuild()
    }

    fun clearAll() = clear()

    /**
     * Does the same as clearAll.
     */
    fun resetForRefresh() = clear()
}
