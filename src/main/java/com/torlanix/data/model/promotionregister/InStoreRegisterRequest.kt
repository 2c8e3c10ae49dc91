/*
 * Gson request body linking a shop and a CRM sales order to a list of promotion engine ids.
 */
package com.torlanix.data.model.promotionregister

import com.google.gson.annotations.SerializedName

data class InStoreRegisterRequest(
    @SerializedName("shopId")
    val shopId: Long,
    @SerializedName("crmSalesOrderId")
    val crmSalesOrderId: Long,
    @SerializedName("promotionEngineIds")
    val promotionEngineIds: List<Long>,
)
