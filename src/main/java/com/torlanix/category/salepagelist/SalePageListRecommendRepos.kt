package com.torlanix.category.salepagelist

import android.content.Context
import com.torlanix.base.api.ProductListApiService
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductWrapper

/** Products recommended beside a category's list, [count] from [start] of the recommendations. */
open class SalePageListRecommendRepo(private val categoryId: String, private val start: Int, private val count: Int) {
    suspend fun load(page: Int = 0): RecommendProductWrapper {
        val params = ProductListApiService.params(start + page * count, count, null, null) + ("categoryId" to categoryId)
        return RecommendProductWrapper(ProductListApiService.get().getRecommend(params).salePages)
    }
}

/** Block A, above the products. */
class SalePageListRecommendARepo(context: Context, categoryId: String) : SalePageListRecommendRepo(categoryId, 0, 2)

/** Block B, after the last page of products, paged. */
class SalePageListRecommendBRepo(context: Context, categoryId: String) : SalePageListRecommendRepo(categoryId, 0, 4)

/** Block C, right after the products. */
class SalePageListRecommendCRepo(context: Context, categoryId: String) : SalePageListRecommendRepo(categoryId, 2, 2)
