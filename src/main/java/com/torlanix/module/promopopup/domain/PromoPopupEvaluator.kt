package com.torlanix.module.promopopup.domain

import com.torlanix.core.model.promopopup.AudienceEntry
import com.torlanix.core.model.promopopup.PopupCampaign
import com.torlanix.core.model.promopopup.PopupConfig
import com.torlanix.module.promopopup.PromoPopupRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Decides which campaign popup, if any, shows now. */
class PromoPopupEvaluator(private val cache: AudienceMembershipCache) {

    /**
     * Nothing while the app is in the background or once today's popups reach the config's daily
     * limit; otherwise the first campaign that is running, under its own daily limit and, if it
     * has an audience, for a logged-in member whose cached membership says so.
     */
    suspend fun evaluate(
        config: PopupConfig?,
        repository: PromoPopupRepository,
        isForeground: Boolean,
        isLoggedIn: Boolean,
        memberCode: String,
        now: Long,
    ): PopupCampaign? {
        if (config == null || !isForeground) return null
        val date = impressionDate(now)
        if (repository.getImpressionCount(date) >= config.dailyLimit) return null
        return config.campaigns.firstOrNull { campaign ->
            now >= campaign.startTime && now < campaign.endTime &&
                isInAudience(campaign.audience, isLoggedIn, memberCode) &&
                repository.getCampaignImpressionCount(campaign.id, date) < campaign.dailyLimit
        }
    }

    private fun isInAudience(audience: AudienceEntry?, isLoggedIn: Boolean, memberCode: String): Boolean =
        audience == null || isLoggedIn && cache.get(memberCode, audience)?.isMember == true

    companion object {
        /** The day (local time) that impressions made at [now] count for. */
        fun impressionDate(now: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now))
    }
}
