/*
 * Calls the shop server's promo popup endpoints through Retrofit, with Gson parsing responses into
 * the shared models. The data source builds its own Retrofit client against the configured base
 * URL and exposes suspend wrappers over the two calls. Failures reach the caller as thrown
 * exceptions.
 */
package com.torlanix.module.promopopup.data

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.promopopup.AudienceMembership
import com.torlanix.core.model.promopopup.PopupConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface PromoPopupApi {
    @GET("api/promo-popup/{shopId}/config")
    suspend fun getPopupConfig(@Path("shopId") shopId: Int): PopupConfig

    /**
     * shopId and audienceId go in the path; authKey, memberCode and listingId go in the query
     * string.
     */
    @GET("api/promo-popup/{shopId}/audiences/{audienceId}/membership")
    suspend fun getAudienceMembership(
        @Path("shopId") shopId: Int,
        @Path("audienceId") audienceId: Long,
        @Query("authKey") authKey: Long,
        @Query("memberCode") memberCode: String,
        @Query("listingId") listingId: Long,
    ): AudienceMembership
}

/** The shop server's promo popup endpoints. */
class PromoPopupRemoteDataSource {

    /**
     * Built once per instance, reading apiBaseUrl at construction; Retrofit rejects a base URL
     * that does not end in a slash.
     */
    private val api = Retrofit.Builder()
        .baseUrl(NyConfigV2.apiBaseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PromoPopupApi::class.java)

    suspend fun fetchPopupConfig(shopId: Int): PopupConfig = api.getPopupConfig(shopId)

    /**
     * Parameter order differs from PromoPopupApi's; the call below reorders them so audienceId
     * fills the path and authKey the query.
     */
    suspend fun fetchAudienceMembership(
        shopId: Int,
        authKey: Long,
        memberCode: String,
        audienceId: Long,
        listingId: Long,
    ): AudienceMembership = api.getAudienceMembership(shopId, audienceId, authKey, memberCode, listingId)
}
