/*
 * Serves the promo popup repository from two sources. The popup config flow, impression counts and
 * impression recording go to the local data source. Audience membership lookups go to the remote
 * data source, with the shop id and auth key read from global config on each call. No state is
 * kept beyond the two injected sources.
 */
package com.torlanix.module.promopopup.data

import com.torlanix.core.database.room.datasource.PromoPopupLocalDataSource
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.promopopup.AudienceEntry
import com.torlanix.core.model.promopopup.AudienceMembership
import com.torlanix.core.model.promopopup.PopupConfig
import com.torlanix.module.promopopup.PromoPopupRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

class PromoPopupRepositoryImpl @Inject constructor(
    private val localDataSource: PromoPopupLocalDataSource,
    private val remoteDataSource: PromoPopupRemoteDataSource,
) : PromoPopupRepository {

    /**
     * Obtained once per repository instance, so every reader of this property shares the same flow
     * object instead of getting a new one on each access.
     */
    override val popupConfigFlow: StateFlow<PopupConfig?> =
        localDataSource.getPopupConfigFlow()

    override suspend fun getImpressionCount(date: String): Int =
        localDataSource.getImpressionCount(date)

    override suspend fun getCampaignImpressionCount(
        campaignId: Long,
        date: String,
    ): Int =
        localDataSource.getCampaignImpressionCount(campaignId, date)

    override suspend fun recordImpression(campaignId: Long, date: String) {
        localDataSource.recordImpression(campaignId, date)
    }

    override suspend fun fetchAudienceMembership(
        memberCode: String,
        audienceEntry: AudienceEntry,
    ): AudienceMembership {
        // Both values are read fresh on every lookup, so a changed shop or auth key takes effect
        // on the next call without rebuilding the repository.
        val shopId = NyConfigV2.shopId
        val authKey = NyConfigV2.getAuthKey()
        return remoteDataSource.fetchAudienceMembership(
            shopId,
            authKey,
            memberCode,
            audienceEntry.audienceId,
            audienceEntry.listingId,
        )
    }
}
