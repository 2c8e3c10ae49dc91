/*
 * Declares what the popup rules read and write: the current config as a StateFlow, impression
 * counts per day and campaign, and audience membership lookups.
 */
package com.torlanix.module.promopopup

import com.torlanix.core.model.promopopup.AudienceEntry
import com.torlanix.core.model.promopopup.AudienceMembership
import com.torlanix.core.model.promopopup.PopupConfig
import kotlinx.coroutines.flow.StateFlow

interface PromoPopupRepository {
    val popupConfigFlow: StateFlow<PopupConfig?>

    /**
     * The evaluator passes yyyy-MM-dd strings from impressionDate as date.
     */
    suspend fun getImpressionCount(date: String): Int

    suspend fun getCampaignImpressionCount(campaignId: Long, date: String): Int

    suspend fun recordImpression(campaignId: Long, date: String)

    suspend fun fetchAudienceMembership(memberCode: String, audienceEntry: AudienceEntry): AudienceMembership
}
