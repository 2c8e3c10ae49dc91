package com.torlanix.core.model.promopopup

/** The shop's promo popup settings: at most [dailyLimit] popups a day, campaigns in priority order. */
data class PopupConfig(
    val dailyLimit: Int,
    val campaigns: List<PopupCampaign>,
)

/**
 * One popup campaign, shown between [startTime] and [endTime] (epoch ms) at most [dailyLimit] times a
 * day; with an [audience], only to the members in it.
 */
data class PopupCampaign(
    val id: Long,
    val name: String,
    val creativeSlot: String,
    val contentLink: String?,
    val startTime: Long,
    val endTime: Long,
    val dailyLimit: Int,
    val audience: AudienceEntry?,
)

data class AudienceEntry(
    val audienceId: Long,
    val listingId: Long,
)

data class AudienceMembership(
    val isMember: Boolean,
)
