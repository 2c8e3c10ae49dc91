/*
 * Pairs an in-memory popup config, exposed as a StateFlow, with impression counts and inserts
 * delegated to the DAO. The config lives only as long as this instance, while impressions stay in
 * the database.
 */
package com.torlanix.core.database.room.datasource

import com.torlanix.core.database.room.dao.PromoPopupDao
import com.torlanix.core.database.room.dao.PromoPopupImpression
import com.torlanix.core.model.promopopup.PopupConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The popup config last loaded (kept in memory) and the impressions shown (kept in Room). */
class PromoPopupLocalDataSource(private val dao: PromoPopupDao) {

    private val popupConfig = MutableStateFlow<PopupConfig?>(null)

    /**
     * Collectors see null until the first save, and StateFlow drops a save equal to the current
     * config.
     */
    fun getPopupConfigFlow(): StateFlow<PopupConfig?> = popupConfig

    fun savePopupConfig(config: PopupConfig) {
        popupConfig.value = config
    }

    suspend fun getImpressionCount(date: String): Int = dao.countImpressions(date)

    suspend fun getCampaignImpressionCount(campaignId: Long, date: String): Int =
        dao.countCampaignImpressions(campaignId, date)

    suspend fun recordImpression(campaignId: Long, date: String) {
        dao.insert(PromoPopupImpression(campaignId = campaignId, date = date))
    }
}
