/*
 * Declares the Retrofit coupon endpoints with their request and answer types, and each one answers
 * as an RxJava Single wrapping a PhpResponse. It also keeps one service built for the current API
 * base URL. Callers reach the service through couponService.instance, which is rebuilt whenever
 * the configured base URL changes.
 */
package com.torlanix.module.coupon.service

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.data.model.php.PhpResponse
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The shop's coupon API (legacy php envelope). */
interface CouponApiService {
    @GET("api/shops/{shopId}/coupons/{couponId}")
    fun getShopCoupon(
        @Path("shopId") shopId: Int,
        @Path("couponId") couponId: Long,
        @Query("memberCode") memberCode: String,
    ): Single<PhpResponse<PhpCouponItem>>

    @POST("api/shops/{shopId}/coupons/{couponId}/take")
    fun takeShopCoupon(
        @Path("shopId") shopId: Int,
        @Path("couponId") couponId: Long,
        @Body request: CouponMemberRequest,
    ): Single<PhpResponse<PhpCouponItem>>

    @POST("api/shops/{shopId}/coupons/{couponId}/verify")
    fun verifyCoupon(
        @Path("shopId") shopId: Int,
        @Path("couponId") couponId: Long,
        @Body request: CouponVerifyRequest,
    ): Single<PhpResponse<CouponVerifiedDetail>>

    @GET("api/shops/{shopId}/members/{memberCode}/coupons")
    fun getCollectedCoupons(
        @Path("shopId") shopId: Int,
        @Path("memberCode") memberCode: String,
        @Query("type") couponType: String,
    ): Single<PhpResponse<List<CollectedCoupon>>>
}

data class CouponMemberRequest(val memberCode: String)

/**
 * Latitude and longitude are nullable, so a verify can go out without a known location.
 */
data class CouponVerifyRequest(
    val memberCode: String,
    val userCouponId: Long,
    val verificationType: String,
    val latitude: Double?,
    val longitude: Double?,
)

/** The member's copy of a coupon as the store verifies it: the code its barcodes carry. */
data class CouponVerifiedDetail(val verifyCode: String, val isUsed: Boolean, val usedDateTime: Long?)

/**
 * The collected-coupon list reads useEndDate as epoch milliseconds by passing it to Date.
 */
data class CollectedCoupon(val couponId: Long, val userCouponId: Long, val name: String, val isUsed: Boolean, val useEndDate: Long)

/** The coupon API service for the current base URL. */
@Suppress("ClassName")
object couponService {
    /**
     * Holds the built service together with the base URL it was built for.
     */
    private var service: Pair<String, CouponApiService>? = null

    val instance: CouponApiService
        /**
         * Synchronized, so two threads reading at once cannot both build and store a service.
         */
        @Synchronized get() {
            val baseUrl = NyConfigV2.apiBaseUrl
            // Reuses the cached service only while the base URL is unchanged; after the base URL
            // switches, the next read builds a new service and replaces the pair.
            service?.takeIf { it.first == baseUrl }?.let { return it.second }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CouponApiService::class.java)
                .also { service = baseUrl to it }
        }
}
