/*
 * Builds Retrofit services for the shop backend that share one OkHttpClient, with Gson for bodies
 * and RxJava 2 call adapters.
 */
package com.torlanix.base.api

import com.torlanix.core.global.config.NyConfigV2
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One client for all services built here, so they share its connection pool and dispatcher.
 */
private val httpClient = OkHttpClient()

/** A Retrofit service of the shop's backend at the current [NyConfigV2.apiBaseUrl]. */
internal fun <T> createApiService(service: Class<T>): T =
    Retrofit.Builder()
        .baseUrl(NyConfigV2.apiBaseUrl)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
        .build()
        .create(service)
