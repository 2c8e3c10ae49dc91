/*
 * Retrofit interface and response models for the shop's product lists: category, tag and search
 * listings, hot keywords and recommendations. Every call except the hot-keyword one returns the
 * same ProductListResponse shape. The companion caches one service together with the base URL it
 * was built for and rebuilds it when the configured URL changes. params builds the shared query
 * map of shop, paging, sort and filter values.
 */
package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** A page of a product list, the list's total and its filter options. */
data class ProductListResponse(
    val totalCount: Int,
    val salePages: List<ProductCardEntity>,
    val filter: ProductListFilter?,
    val category: CategoryInfo?,
    val subCategories: List<CategoryInfo>?,
    val rootCategories: List<CategoryInfo>?,
    val promotions: List<ShopCategoryPromotion>?,
)

data class ProductListFilter(val payTypes: List<String>, val deliveryTypes: List<String>)

data class CategoryInfo(
    val id: Int,
    val name: String,
    val statusDef: String,
    val listModeDef: String,
    val isCuratorable: Boolean,
)

/** The product lists of the shop: a category's, a tag's, a search's, and recommendations. */
interface ProductListApiService {
    /**
     * QueryMap sends every entry of params as a query parameter alongside the category id in the
     * path.
     */
    @GET("api/categories/{id}/salepages")
    suspend fun getCategorySalePages(@Path("id") categoryId: Int, @QueryMap params: Map<String, String>): ProductListResponse

    @GET("api/tags/salepages")
    suspend fun getTagSalePages(@Query("tags") tags: String, @QueryMap params: Map<String, String>): ProductListResponse

    @GET("api/search/salepages")
    suspend fun search(@Query("keyword") keyword: String, @QueryMap params: Map<String, String>): ProductListResponse

    /**
     * Returned as raw JSON for the caller to read.
     */
    @GET("api/search/hotkeywords")
    suspend fun getHotKeywords(): JsonObject

    @GET("api/recommend")
    suspend fun getRecommend(@QueryMap params: Map<String, String>): ProductListResponse

    companion object {
        /**
         * The cached service paired with the base URL it was built for; null until the first get.
         */
        private var service: Pair<String, ProductListApiService>? = null

        fun get(): ProductListApiService {
            val url = NyConfigV2.apiBaseUrl
            // Reuses the cached service only while the base URL still matches; after the
            // configured URL changes, the next get builds a new service and replaces the pair.
            service?.let { (baseUrl, api) -> if (baseUrl == url) return api }
            return Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ProductListApiService::class.java)
                .also { service = url to it }
        }

        /** The paging, order and filter parameters of a list request. */
        fun params(
            startIndex: Int,
            maxCount: Int,
            orderBy: String?,
            filter: com.torlanix.base.utils.SalePageProductFilterArgument?,
        ): Map<String, String> = buildMap {
            // shopId, startIndex and maxCount are always present; the other keys appear only when
            // set.
            put("shopId", NyConfigV2.shopId.toString())
            put("startIndex", startIndex.toString())
            put("maxCount", maxCount.toString())
            // A null orderBy leaves the key out entirely.
            orderBy?.let { put("orderBy", it) }
            // Empty lists are skipped like null ones; the values are joined with commas, so two
            // entries a and b become a,b.
            filter?.payTypes?.takeIf { it.isNotEmpty() }?.let { put("payTypes", it.joinToString(",")) }
            filter?.deliveryTypes?.takeIf { it.isNotEmpty() }?.let { put("deliveryTypes", it.joinToString(",")) }
            // Each price bound is added only when present, as the plain toString of its value.
            filter?.minPrice?.let { put("minPrice", it.toString()) }
            filter?.maxPrice?.let { put("maxPrice", it.toString()) }
        }
    }
}
