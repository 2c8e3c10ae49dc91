/*
 * Describes one order for registration; an id of 0 counts as absent, which the two checks below
 * report.
 */
package com.torlanix.module.promotion.registration.domain

data class OrderItem(
    val tradesOrderGroupId: Long,
    val crmSalesOrderId: Long,
    val orderCode: String,
    val orderCreatedDateTime: Long?,
    val storeName: String?,
    val invoiceCode: String?,
    val registerStatus: RegisterStatus,
    val registeredDateTime: Long?,
) {
    /**
     * RegisterOrderUseCase checks this first, so it wins when both ids are nonzero.
     */
    fun hasTradesOrderGroupId(): Boolean = tradesOrderGroupId != 0L
    fun hasCrmSalesOrderId(): Boolean = crmSalesOrderId != 0L
}
