/*
 * Calls the shop API for a live session's detail. A Retrofit client is built per repo on
 * NyConfigV2.apiBaseUrl, and the shop id comes from config.
 */
package com.torlanix.streaming

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.streaming.LiveSessionDetail
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/** The shop API's live-streaming endpoints. */
interface LiveStreamingApi {
    @GET("api/shops/{shopId}/live-sessions/{liveSessionId}")
    suspend fun getLiveSessionDetail(
        @Path("shopId") shopId: Int,
        @Path("liveSessionId") liveSessionId: String,
    ): LiveSessionDetail
}

/**
 * args travels with the repo; the view model takes its initial page URL from it.
 */
class TorlaNixStreamingRepo(val args: TorlaNixStreamingWebArgs) {

    /**
     * Built once per repo, with Gson decoding the response into LiveSessionDetail.
     */
    private val api: LiveStreamingApi = Retrofit.Builder()
        .baseUrl(NyConfigV2.apiBaseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LiveStreamingApi::class.java)

    /**
     * HTTP and network failures surface as exceptions.
     */
    suspend fun fetchLiveSessionDetail(liveSessionId: String): LiveSessionDetail =
        api.getLiveSessionDetail(NyConfigV2.shopId, liveSessionId)
}
