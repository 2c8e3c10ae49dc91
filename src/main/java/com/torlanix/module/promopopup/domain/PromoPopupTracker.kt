/*
 * Records what the user does with a shown campaign popup: view, click with its optional link, and
 * close.
 */
package com.torlanix.module.promopopup.domain

interface PromoPopupTracker {
    fun trackPopupView(campaignId: Long, campaignName: String, creativeSlot: String)

    fun trackPopupClick(campaignId: Long, campaignName: String, creativeSlot: String, contentLink: String?)

    fun trackPopupClose(campaignId: Long)
}
