/*
 * Calls the FTS API for registration campaigns. displayList builds a paged request, times the call
 * and logs its outcome through the injected logger, then maps the response into a page. The two
 * register methods send an order id with promotion engine ids. They fail with
 * IllegalStateException on a non-success HTTP status. The API client, config and member collection
 * repo are private vars, and the methods share no other state and need no call order.
 */
package com.torlanix.module.promotion.registration.data

import com.torlanix.base.api.FtsApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.promotionregister.DisplayListRequest
import com.torlanix.data.model.promotionregister.InStoreRegisterRequest
import com.torlanix.data.model.promotionregister.OnlineRegisterRequest
import com.torlanix.data.model.promotionregister.RegisterResponse
import com.torlanix.membercollection.MemberCollectionRepo
import com.torlanix.module.promotion.registration.domain.ChannelType
import com.torlanix.module.promotion.registration.domain.CrashlyticsRegistrationApiLogger
import com.torlanix.module.promotion.registration.domain.ListType
import com.torlanix.module.promotion.registration.domain.RegistrationApiLogger
import com.torlanix.module.promotion.registration.domain.RegistrationCampaignPage
import retrofit2.Response

/**
 * Repository for registration campaigns. Reads the display list and sends the
 * registration and member-collection calls.
 */
internal class RegistrationCampaignRepository internal constructor(
    private val mapper: RegistrationCampaignMapper = RegistrationCampaignMapper(),
    private val apiLogger: RegistrationApiLogger = CrashlyticsRegistrationApiLogger(),
) {

    companion object

    /**
     * The API client and config default to shared objects, while the member collection repo is a
     * new instance per repository.
     */
    private var apiClient: FtsApiClient = FtsApiClient
    private var config: NyConfigV2 = NyConfigV2
    private var memberCollectionRepo: MemberCollectionRepo = MemberCollectionRepo()

    /**
     * Fetches one page of the display list for the given [listType] and optional
     * [channelType] filter, starting at [cursor].
     *
     * Failures are logged via [apiLogger] and then rethrown.
     */
    suspend fun displayList(
        listType: ListType,
        channelType: ChannelType? = null,
        cursor: String? = null,
        pageSize: Int = 10,
    ): RegistrationCampaignPage {
        // The cursor passes straight through as the offset, listType and channelType go over the
        // wire as their enum constant names, and a null channelType sends a null filter.
        val request = DisplayListRequest(
            listType = listType.name,
            channelType = channelType?.name,
            length = pageSize,
            offset = cursor,
            callFrom = "AndroidApp",
        )
        // The label and start time are fixed before the call, so the success and failure paths log
        // under the same key and measure from the same instant.
        val channelLabel = buildDisplayListLabel(channelType)
        val startMillis = System.currentTimeMillis()
        val response = try {
            apiClient.displayList(
                config.getAuthKey().toString(),
                request,
            )
        } catch (e: Throwable) {
            // Any Throwable, including coroutine cancellation, is logged first as a failed timed
            // call and then as a failure with its cause. It is then rethrown unchanged, so the
            // caller still sees it.
            apiLogger.logCall(channelLabel, elapsedSince(startMillis), isSuccess = false)
            apiLogger.logFailure(channelLabel, e)
            throw e
        }
        // Measured before mapping, so mapper time is left out of the logged duration and a mapper
        // exception is not recorded through apiLogger.
        val elapsedMs = elapsedSince(startMillis)
        apiLogger.logCall(channelLabel, elapsedMs, isSuccess = true)
        return mapper.toPage(response.data)
    }

    /**
     * For example, a null channelType gives display-list[All], which is the label for an
     * unfiltered list.
     */
    internal fun buildDisplayListLabel(channelType: ChannelType?): String =
        "display-list[${channelType?.name ?: "All"}]"

    /**
     * Uses wall-clock time, so the result follows any system clock change made while the call was
     * in flight.
     */
    internal fun elapsedSince(startMillis: Long): Long =
        System.currentTimeMillis() - startMillis

    /**
     * isSuccessful covers codes 200 to 299, whatever the body holds; a 500 response throws
     * IllegalStateException with the message Register failed: HTTP 500.
     */
    private fun checkRegisterResponse(response: Response<RegisterResponse>) {
        check(response.isSuccessful) {
            "Register failed: HTTP ${response.code()}"
        }
    }

    /**
     * Delegates to the member collection repo with no logging, timing or mapping.
     */
    suspend fun fetchCollectedIds(): List<String> =
        memberCollectionRepo.getCollectionSalePageIds()

    /**
     * The auth key is read from config twice: once as the raw value inside the request body and
     * once, converted to a string, as the first API argument.
     */
    suspend fun inStoreRegister(crmSalesOrderId: Long, promotionEngineIds: List<Long>) {
        val request = InStoreRegisterRequest(
            config.getAuthKey(),
            crmSalesOrderId,
            promotionEngineIds,
        )
        val response = apiClient.inStoreRegister(
            config.getAuthKey().toString(),
            request,
        )
        checkRegisterResponse(response)
    }

    /**
     * Follows the same steps as inStoreRegister, but keyed by the trades order group id and sent
     * to the online endpoint; exceptions raised by the call itself propagate without passing
     * through apiLogger.
     */
    suspend fun onlineRegister(tradesOrderGroupId: Long, promotionEngineIds: List<Long>) {
        val request = OnlineRegisterRequest(
            config.getAuthKey(),
            tradesOrderGroupId,
            promotionEngineIds,
        )
        val response = apiClient.onlineRegister(
            config.getAuthKey().toString(),
            request,
        )
        checkRegisterResponse(response)
    }

}
