/*
 * Declares the shop backend's HTTP endpoints as Retrofit suspend functions and hands out one
 * client for them. Callers go through get(), which reads NyConfigV2.apiBaseUrl on every call and
 * reuses the cached client only while that URL is unchanged. Gson parses the responses, either
 * into model types or into raw JsonObject values that callers read themselves.
 */
package com.torlanix.base.api

import com.google.gson.JsonObject
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.apiresponse.ReturnCode
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The shop backend's sale page, member collection, cart, short link and GraphQL endpoints. */
interface ShopApiService {
    /**
     * ids goes out as a single query value, exactly as the caller joined it.
     */
    @GET("api/salepages")
    suspend fun getSalePageListByIds(
        @Query("shopId") shopId: Int,
        @Query("ids") salePageIds: String,
        @Query("includeSalePageGroup") includeSalePageGroup: Boolean,
        @Query("includeInvisibleSalePage") includeInvisibleSalePage: Boolean,
    ): SalePageListResponse

    @GET("api/salepages/{id}")
    suspend fun getSalePage(@Path("id") salePageId: Long, @Query("shopId") shopId: Int): SalePageWrapper

    @GET("api/reels")
    suspend fun getReels(
        @Query("shopId") shopId: Int,
        @Query("startIndex") startIndex: Int,
        @Query("maxCount") maxCount: Int,
    ): SalePageListResponse

    /**
     * None of the collection calls here passes a member code.
     */
    @GET("api/members/collection")
    suspend fun getCollection(): JsonObject

    @POST("api/members/collection/{id}")
    suspend fun addCollection(@Path("id") salePageId: Long): JsonObject

    @DELETE("api/members/collection/{id}")
    suspend fun removeCollection(@Path("id") salePageId: Long): JsonObject

    @POST("api/carts/items")
    suspend fun addToCart(@Body item: JsonObject): ReturnCode

    @POST("api/shortlinks")
    suspend fun createShortLink(@Body link: JsonObject): JsonObject

    @POST("graphql")
    suspend fun graphql(@Body request: JsonObject): JsonObject

    companion object {
        /**
         * Holds the base URL the cached client was built for, paired with that client, and stays
         * null until the first get().
         */
        private var service: Pair<String, ShopApiService>? = null

        /** The client for the current [NyConfigV2.apiBaseUrl]. */
        fun get(): ShopApiService {
            val url = NyConfigV2.apiBaseUrl
            // For example, after the URL changes from A to B this check fails, and a new client
            // for B replaces the cached one.
            service?.let { (baseUrl, api) -> if (baseUrl == url) return api }
            return Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ShopApiService::class.java)
                .also { service = url to it }
        }
    }
}
