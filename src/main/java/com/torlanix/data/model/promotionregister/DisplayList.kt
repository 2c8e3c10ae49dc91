/*
 * Bodies for two calls. The display-list call takes a list type, a channel, a page length and a
 * string offset, and answers with promotions (each with its orders and their register status) plus
 * a nextCursor string. The online-register call takes one order group and the promotion-engine ids
 * to register it for.
 */
package com.torlanix.data.model.promotionregister

data class DisplayListRequest(
    val listType: String,
    val channelType: String?,
    val length: Int,
    val offset: String?,
    val callFrom: String,
)

data class DisplayListResponse(
    val data: DisplayListData,
)

data class DisplayListData(
    val promotions: List<DisplayPromotion>,
    val nextCursor: String?,
)

data class DisplayPromotion(
    val promotionEngineId: Long,
    val title: String,
    val hasDetailPage: Boolean,
    val registerStartDateTime: Long?,
    val orders: List<DisplayOrder>,
)

data class DisplayOrder(
    val tradesOrderGroupId: Long,
    val crmSalesOrderId: Long,
    val orderCode: String,
    val orderCreatedDateTime: Long?,
    val storeName: String?,
    val invoiceCode: String?,
    val registerStatus: String?,
    val registeredDateTime: Long?,
)

/**
 * The answer to this request is a RegisterResponse with the registered count.
 */
data class OnlineRegisterRequest(
    val shopId: Long,
    val tradesOrderGroupId: Long,
    val promotionEngineIds: List<Long>,
)

data class RegisterResponse(
    val registeredCount: Int,
)
