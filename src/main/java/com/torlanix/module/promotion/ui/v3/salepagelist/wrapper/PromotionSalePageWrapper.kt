package com.torlanix.module.promotion.ui.v3.salepagelist.wrapper

import com.torlanix.data.model.promotion.v3.SalePage
import java.math.BigDecimal

/** A sale page of a group's list; [isUpdated] marks it changed by the basket since it was drawn. */
class PromotionSalePageWrapper(private val salePage: SalePage, val tabId: String) {
    data class PriceInfo(val price: BigDecimal)

    var isUpdated = false
        private set

    fun setUpdated(updated: Boolean) {
        isUpdated = updated
    }

    fun getSalePage(): SalePage? = salePage

    fun getPriceInfo() = PriceInfo(salePage.price)
}
