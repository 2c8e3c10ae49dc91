package com.torlanix.analytics

import co.touchlab.kermit.Logger

/** Sends the app's analytics events; here they are written to the log. */
class AnalyticsManager private constructor() {

    private val log = Logger.withTag("Analytics")

    fun trackPromoPopupView(campaignId: Long, campaignName: String, creativeSlot: String) {
        log.i { "view_promotion id=$campaignId name=$campaignName slot=$creativeSlot" }
    }

    fun trackPromoPopupClick(campaignId: Long, campaignName: String, creativeSlot: String, contentLink: String?) {
        log.i { "select_promotion id=$campaignId name=$campaignName slot=$creativeSlot link=$contentLink" }
    }

    fun trackPromoPopupClose(campaignId: Long) {
        log.i { "close_promotion id=$campaignId" }
    }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance(): AnalyticsManager = instance
    }
}
