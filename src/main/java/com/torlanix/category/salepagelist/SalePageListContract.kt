/*
 * Declares the view and presenter contract for the sale-page product list screen. The Presenter
 * interface declares no members. View gathers rendering callbacks for the first page, loading
 * state, promotions, recommendation blocks, category navigation, ordering, sharing, smart tags,
 * the filter button and extra product pages, plus a hook that reports filter choices. Most
 * callbacks take finished data models, so an implementation only renders them and does not load
 * anything.
 */
package com.torlanix.category.salepagelist

import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.SalePageListRecommendProductCWrapper
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.core.model.category.OrderByEnum
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.productcard.data.ProductCardViewOption
import com.torlanix.share.NyShare

interface SalePageListContract {

    interface View {

        /**
         * The header and both recommendation wrappers may be null, so an implementation must
         * handle a first page that has only product cards.
         */
        fun showFirstPage(
            header: LayoutTemplateData?,
            productCards: List<ProductCardEntity>,
            recommendProductsA: SalePageListRecommendProductAWrapper?,
            recommendProductsC: SalePageListRecommendProductCWrapper?
        )

        fun showLoading()

        fun hideLoading()

        fun showPromotions(promotions: List<ShopCategoryPromotion>)

        fun showRecommendProductsA(wrapper: SalePageListRecommendProductAWrapper)

        fun showRecommendProductsC(wrapper: SalePageListRecommendProductCWrapper)

        /**
         * currentCategoryId identifies which of the given categories is the current one.
         */
        fun showCategoryNavBar(categories: List<CategoryDisplay>, currentCategoryId: Int)

        /**
         * displayRowNumber is passed along with the sub-category list so the view can size that
         * section.
         */
        fun showSubCategories(subCategoryWrapperList: List<SubCategoryWrapper>, displayRowNumber: Int)

        /**
         * orderBy may be null, so the view must have a state for when no ordering is given.
         */
        fun showOrderBy(orderBy: OrderByEnum?, isCuratorable: Boolean)

        fun showShare(share: NyShare)

        fun showRecommendProductsB(wrapper: SalePageListRecommendProductBWrapper)

        /**
         * The error arrives only as a string code, with no exception or message attached.
         */
        fun showError(errorCode: String)

        fun showCategoryInfo(categoryName: String, statusDef: String, listModeDef: String)

        fun showSmartTags(tags: List<Android_smartTagDataQuery.Tag>)

        /**
         * minValue and maxValue are nullable, so a price range can be reported with either bound
         * or both missing.
         */
        fun trackFilter(
            payment: String,
            shipping: String,
            minValue: Double?,
            maxValue: Double?,
            itemCategory: String
        )

        /**
         * The button state and count arrive together, so one call updates both.
         */
        fun showFilterButton(isEnable: Boolean, count: Int)

        fun setProductCardViewOption(option: ProductCardViewOption)

        /**
         * Takes a list of product cards apart from showFirstPage, which has no header or
         * recommendation arguments.
         */
        fun addProducts(data: List<ProductCardEntity>)
    }

    interface Presenter
}
