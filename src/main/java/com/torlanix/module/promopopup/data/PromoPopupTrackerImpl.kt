/*
 * Forwards popup view, click and close events, with their arguments unchanged, to the shared
 * analytics manager instance; it holds no state, so each call stands alone and the caller decides
 * the order.
 */
package com.torlanix.module.promopopup.data

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.module.promopopup.domain.PromoPopupTracker
import javax.inject.Inject

class PromoPopupTrackerImpl @Inject constructor() : PromoPopupTracker {

    override fun trackPopupView(campaignId: Long, campaignName: String, creativeSlot: String) {
        AnalyticsManager.getInstance().trackPromoPopupView(campaignId, campaignName, creativeSlot)
    }

    override fun trackPopupClick(campaignId: Long, campaignName: String, creativeSlot: String, contentLink: String?) {
        AnalyticsManager.getInstance().trackPromoPopupClick(campaignId, campaignName, creativeSlot, contentLink)
    }

    override fun trackPopupClose(campaignId: Long) {
        AnalyticsManager.getInstance().trackPromoPopupClose(campaignId)
    }
}
