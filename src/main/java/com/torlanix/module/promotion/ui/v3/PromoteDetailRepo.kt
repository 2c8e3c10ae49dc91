/*
 * Exposes the promotion endpoints as suspend calls for the promotion screens. Each public method
 * runs one request inside call, which turns an HTTP error answer into a PromotionApiException
 * carrying the status and the server's message, and turns a network failure into one with status
 * 0. setContext must run before any request can fail, since the fallback message is read from
 * resources through that context. The Retrofit service is rebuilt from the configured base URL
 * each time a method reaches it.
 */
package com.torlanix.module.promotion.ui.v3

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torlanix.base.api.SalePageApiManager
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.data.model.category.Category
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateResult
import com.torlanix.data.model.promotion.v3.PromotionEngineCalculateSalePage
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.data.model.promotion.v3.PromotionEngineGroup
import com.torlanix.data.model.promotion.v3.SalePageList
import com.torlanix.module.promotion.R
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The promotion-engine endpoints of the shop backend. */
interface PromotionApiService {
    @GET("api/promotions/{id}")
    suspend fun getDetail(@Path("id") id: Int, @Query("memberCode") memberCode: String): PromotionEngineDetailData

    @GET("api/promotions/{id}/groups")
    suspend fun getGroups(@Path("id") id: Int): List<PromotionEngineGroup>

    @GET("api/promotions/{id}/categories")
    suspend fun getCategories(@Path("id") id: Int): List<Category>

    /**
     * startIndex and maxCount page through the list, and the groupId and categoryId pair picks
     * which slice is paged.
     */
    @GET("api/promotions/{id}/salepages")
    suspend fun getSalePages(
        @Path("id") id: Int,
        @Query("groupId") groupId: String,
        @Query("categoryId") categoryId: Int,
        @Query("startIndex") startIndex: Int,
        @Query("maxCount") maxCount: Int,
    ): SalePageList

    @GET("api/promotions/{id}/basket")
    suspend fun getBasket(@Path("id") id: Int): PromotionEngineCalculateResult

    @POST("api/promotions/{id}/basket")
    suspend fun calculate(@Path("id") id: Int, @Body items: JsonObject): PromotionEngineCalculateResult
}

/** A server answer that is not a success; [message] is the server's. */
class PromotionApiException(val status: Int, message: String) : Exception(message)

/** The promotion detail's data: the promotion, its groups, categories and pages, its basket, and sale pages. */
class PromoteDetailRepo {
    /**
     * Holds the application context set by setContext; it is read only when a failure needs the
     * fallback message.
     */
    private lateinit var context: Context

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    private val api: PromotionApiService
        get() = Retrofit.Builder().baseUrl(NyConfigV2.apiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(PromotionApiService::class.java)

    /**
     * The member code is read from MemberStorage when the request is made, not stored here.
     */
    suspend fun getDetail(id: Int) = call { api.getDetail(id, MemberStorage.getMemberCode()) }

    suspend fun getGroups(id: Int) = call { api.getGroups(id) }

    suspend fun getCategories(id: Int) = call { api.getCategories(id) }

    suspend fun getSalePages(id: Int, groupId: String, categoryId: Int, startIndex: Int, maxCount: Int) =
        call { api.getSalePages(id, groupId, categoryId, startIndex, maxCount) }

    suspend fun getBasket(id: Int) = call { api.getBasket(id) }

    /**
     * Only the id, SKU and quantity of each line are sent. Two lines become an items array of two
     * objects with salePageId, saleProductSkuId and qty, while titles, prices and limits stay
     * local.
     */
    suspend fun calculate(id: Int, items: List<PromotionEngineCalculateSalePage>) = call {
        val body = JsonObject().apply {
            add("items", com.google.gson.Gson().toJsonTree(items.map { mapOf("salePageId" to it.salePageId, "saleProductSkuId" to it.saleProductSkuId, "qty" to it.qty) }))
        }
        api.calculate(id, body)
    }

    /**
     * Goes through SalePageApiManager with the configured shop id rather than the promotion
     * service, but its HTTP and IO failures are converted the same way.
     */
    suspend fun getSalePageDetail(salePageId: Long) = call { SalePageApiManager.getSalePage(NyConfigV2.shopId, salePageId) }

    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: HttpException) {
        // Any failure to read or parse the error body, or a body without a string message, yields
        // null and so the fallback text.
        val message = runCatching {
            JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject.get("message").asString
        }.getOrNull()
        throw PromotionApiException(e.code(), message ?: context.getString(R.string.promotion_network_error))
    } catch (e: java.io.IOException) {
        // Status 0 marks a failure with no HTTP answer; other exception types pass through
        // unchanged.
        throw PromotionApiException(0, context.getString(R.string.promotion_network_error))
    }
}
