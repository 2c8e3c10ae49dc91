/*
 * Turns the server's promotion-registration list into the domain page. Each field is copied
 * one-to-one, and only the order status is converted through RegisterStatus.from. Promotions and
 * their orders keep the server's order, and nextCursor is passed through so the caller can request
 * the following page.
 */
package com.torlanix.module.promotion.registration.data

import com.torlanix.data.model.promotionregister.DisplayListData
import com.torlanix.module.promotion.registration.domain.OrderItem
import com.torlanix.module.promotion.registration.domain.PromotionItem
import com.torlanix.module.promotion.registration.domain.RegisterStatus
import com.torlanix.module.promotion.registration.domain.RegistrationCampaignPage

/**
 * Holds no state, so one instance can serve any number of conversions.
 */
internal class RegistrationCampaignMapper {

    /**
     * Each promotion yields one PromotionItem, and each of its orders one OrderItem in the same
     * position. An empty promotion or order list gives an empty list rather than null.
     */
    fun toPage(data: DisplayListData): RegistrationCampaignPage =
        RegistrationCampaignPage(
            items = data.promotions.map { promotion ->
                PromotionItem(
                    promotionEngineId = promotion.promotionEngineId,
                    title = promotion.title,
                    hasDetailPage = promotion.hasDetailPage,
                    registerStartDateTime = promotion.registerStartDateTime,
                    orders = promotion.orders.map { order ->
                        OrderItem(
                            tradesOrderGroupId = order.tradesOrderGroupId,
                            crmSalesOrderId = order.crmSalesOrderId,
                            orderCode = order.orderCode,
                            orderCreatedDateTime = order.orderCreatedDateTime,
                            storeName = order.storeName,
                            invoiceCode = order.invoiceCode,
                            registerStatus = RegisterStatus.from(order.registerStatus),
                            registeredDateTime = order.registeredDateTime,
                        )
                    },
                )
            },
            nextCursor = data.nextCursor,
        )
}
