/*
 * Sealed set of events for a registration list, most naming a ListType tab, so a `when` over them
 * must handle every case.
 */
package com.torlanix.module.promotion.registration.ui

import com.torlanix.module.promotion.registration.domain.ChannelType
import com.torlanix.module.promotion.registration.domain.ListType
import com.torlanix.module.promotion.registration.domain.OrderItem

sealed interface RegistrationListEvent {
    data class LoadTab(val tab: ListType) : RegistrationListEvent
    /**
     * Carries a channel as well as a tab, so a load-more request targets one channel within one
     * tab.
     */
    data class LoadMore(val tab: ListType, val channel: ChannelType) : RegistrationListEvent
    /**
     * Carries no tab or channel.
     */
    data object LoadMoreAll : RegistrationListEvent
    data class Register(val promotionEngineId: Long, val order: OrderItem) : RegistrationListEvent
    data class Refresh(val tab: ListType) : RegistrationListEvent
    data class SwitchTab(val tab: ListType) : RegistrationListEvent
}
