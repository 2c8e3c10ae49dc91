/*
 * Exposes the login flow's shop API as a Retrofit service with Gson and RxJava 2 adapters.
 * service() builds the service lazily and rebuilds it whenever NyConfigV2.apiBaseUrl has changed
 * since the last build, caching the URL together with the instance. Callers reach the endpoints
 * through service() or through the static wrapper for Java.
 */
package com.torlanix.retrofit

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.login.GetCountryProfileListResponse
import com.torlanix.data.model.login.VerifyCodeRequest
import com.torlanix.data.model.login.VerifyCodeResponse
import com.torlanix.module.login.helpers.RegistrationSettingMember
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The shop API calls of the login flow, against [NyConfigV2.apiBaseUrl]. */
object TorlaNixApiClient {

    /**
     * Each call returns a cold Flowable or Single, so no request is sent until something
     * subscribes.
     */
    interface Service {
        @GET("api/shops/{shopId}/countryprofiles")
        fun getCountryProfileList(@Path("shopId") shopId: Int): Flowable<GetCountryProfileListResponse>

        @GET("api/shops/{shopId}/registersetting")
        fun getRegistrationSetting(@Path("shopId") shopId: Int): Single<RegistrationSettingMember>

        @POST("api/login/code/send")
        fun sendVerifyCode(@Body request: VerifyCodeRequest): Single<VerifyCodeResponse>

        @POST("api/login/code/resend")
        fun resendVerifyCode(@Body request: VerifyCodeRequest): Single<VerifyCodeResponse>

        @POST("api/login/code/verify")
        fun verifyCode(@Body request: VerifyCodeRequest): Single<VerifyCodeResponse>
    }

    /**
     * Pairs the cached service with the base URL it was built for.
     */
    private var service: Pair<String, Service>? = null

    /** The service for the current base URL (runs and tests may point it elsewhere). */
    @Synchronized
    fun service(): Service {
        // Read on every call, so a changed base URL takes effect on the next call. @Synchronized
        // keeps concurrent callers from building two services at once.
        val baseUrl = NyConfigV2.apiBaseUrl
        // A matching URL returns the cached service; otherwise a new one is built and replaces it.
        service?.takeIf { it.first == baseUrl }?.let { return it.second }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Service::class.java)
            .also { service = baseUrl to it }
    }

    @JvmStatic
    fun getCountryProfileList(shopId: Int): Flowable<GetCountryProfileListResponse> =
        service().getCountryProfileList(shopId)
}
