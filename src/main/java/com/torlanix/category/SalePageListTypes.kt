/*
 * Declares the shared vocabulary of the category product list: layout modes, a sort-choice
 * callback, per-block holders for recommendation results, the card data source and sort labels.
 * The holders wrap the same RecommendProductWrapper type, so each block's results can reach the
 * adapter through its own typed setter.
 */
package com.torlanix.category

import com.torlanix.core.model.category.IOrderByEnum
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper
import com.torlanix.productcard.data.ProductCardViewOption
import com.torlanix.productcard.repo.ProductCardDataSource

enum class SalePageListMode { LIST, LARGE, GRID }

fun interface OrderListItemClickListener {
    fun onOrderClick(orderBy: IOrderByEnum)
}

/**
 * Blocks A and C carry no append flag; in the adapter each delivery replaces that block.
 */
class SalePageListRecommendProductAWrapper(val data: RecommendProductWrapper)

/** A page of recommend block B; [isAppend] when it follows the pages already shown. */
class SalePageListRecommendProductBWrapper(val data: RecommendProductWrapper, val isAppend: Boolean)

class SalePageListRecommendProductCWrapper(val data: RecommendProductWrapper)

/** The cards of a category list, with the screen they are tracked under and how they look. */
class SalePageListMultiProductCardDataSource : ProductCardDataSource() {
    /**
     * Both stay null until their setters run. The public setters exist because the property
     * setters are private.
     */
    var screenName: String? = null
        private set
    var viewOption: ProductCardViewOption? = null
        private set

    fun setScreenName(name: String) {
        screenName = name
    }

    fun setViewOption(option: ProductCardViewOption) {
        viewOption = option
    }
}

/**
 * The when has no else branch, so adding a SearchOrderByEnum constant stops this compiling until
 * the constant gets a label.
 */
@androidx.annotation.StringRes
fun com.torlanix.core.model.category.SearchOrderByEnum.toStringRes(): Int = when (this) {
    com.torlanix.core.model.category.SearchOrderByEnum.DEFAULT -> com.torlanix.R.string.order_by_default
    com.torlanix.core.model.category.SearchOrderByEnum.Newest -> com.torlanix.R.string.order_by_newest
    com.torlanix.core.model.category.SearchOrderByEnum.PriceAsc -> com.torlanix.R.string.order_by_price_asc
    com.torlanix.core.model.category.SearchOrderByEnum.PriceDesc -> com.torlanix.R.string.order_by_price_desc
}
