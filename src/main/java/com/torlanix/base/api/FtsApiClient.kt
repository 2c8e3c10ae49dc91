/*
 * Wraps three POST endpoints of the promotion-registration API behind suspend functions that take
 * the auth key and a request body. Each call asks createApiService for a new Retrofit service, so
 * the current base URL is read at call time. The display-list call returns the parsed body and
 * throws on an HTTP error status. The two register calls return the full Response, so callers read
 * the status and error body themselves.
 */
package com.torlanix.base.api

import com.torlanix.data.model.promotionregister.DisplayListRequest
import com.torlanix.data.model.promotionregister.DisplayListResponse
import com.torlanix.data.model.promotionregister.InStoreRegisterRequest
import com.torlanix.data.model.promotionregister.OnlineRegisterRequest
import com.torlanix.data.model.promotionregister.RegisterResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Client of the shop's FTS API (promotion registration); [authKey] goes in the X-Auth-Key header. */
object FtsApiClient {

    /**
     * Relative paths here resolve against the configured base URL, which Retrofit requires to end
     * in a slash.
     */
    private interface Service {
        @POST("fts/promotion-register/display-list")
        suspend fun displayList(
            @Header(AUTH_HEADER) authKey: String,
            @Body request: DisplayListRequest,
        ): DisplayListResponse

        @POST("fts/promotion-register/instore-register")
        suspend fun inStoreRegister(
            @Header(AUTH_HEADER) authKey: String,
            @Body request: InStoreRegisterRequest,
        ): Response<RegisterResponse>

        @POST("fts/promotion-register/online-register")
        suspend fun onlineRegister(
            @Header(AUTH_HEADER) authKey: String,
            @Body request: OnlineRegisterRequest,
        ): Response<RegisterResponse>
    }

    private const val AUTH_HEADER = "X-Auth-Key"

    /**
     * A getter, not a stored value: every access builds a new service.
     */
    private val service: Service
        get() = createApiService(Service::class.java)

    suspend fun displayList(authKey: String, request: DisplayListRequest): DisplayListResponse =
        service.displayList(authKey, request)

    suspend fun inStoreRegister(authKey: String, request: InStoreRegisterRequest): Response<RegisterResponse> =
        service.inStoreRegister(authKey, request)

    suspend fun onlineRegister(authKey: String, request: OnlineRegisterRequest): Response<RegisterResponse> =
        service.onlineRegister(authKey, request)
}
