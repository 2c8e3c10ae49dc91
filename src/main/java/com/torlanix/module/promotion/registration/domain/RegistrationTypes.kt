package com.torlanix.module.promotion.registration.domain

enum class ListType {
    Available,
    Registered,
    ;

    companion object {
        /** Names match ignoring case; unknown values become Available. */
        fun from(value: String): ListType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: Available
    }
}

enum class ChannelType {
    Online,
    InStore,
}

data class PromotionItem(
    val promotionEngineId: Long,
    val title: String,
    val hasDetailPage: Boolean,
    val registerStartDateTime: Long?,
    val orders: List<OrderItem>,
    /** Set by the screen when the member has collected this promotion. */
    val isCollected: Boolean = false,
)

/** One page of the display list; [nextCursor] is null on the last page. */
data class RegistrationCampaignPage(
    val items: List<PromotionItem>,
    val nextCursor: String?,
)
