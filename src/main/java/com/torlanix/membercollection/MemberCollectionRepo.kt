package com.torlanix.membercollection

import com.torlanix.base.api.createApiService
import com.torlanix.core.global.config.NyConfigV2
import retrofit2.http.GET
import retrofit2.http.Path

/** The member's collection (favourites) on the shop's backend. */
class MemberCollectionRepo {

    private interface Service {
        @GET("shops/{shopId}/member/collection/ids")
        suspend fun collectedIds(@Path("shopId") shopId: Int): CollectedIdsResponse
    }

    private class CollectedIdsResponse(val data: List<String>)

    suspend fun fetchCollectedIds(): List<String> =
        createApiService(Service::class.java).collectedIds(NyConfigV2.shopId).data
}
