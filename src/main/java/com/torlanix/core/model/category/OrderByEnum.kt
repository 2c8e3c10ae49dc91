/*
 * Product-list sort orders, each pairing the server's order type with a label string resource;
 * IOrderByEnum lets search sorts share the type.
 */
package com.torlanix.core.model.category

import androidx.annotation.StringRes
import com.torlanix.R

/** A sort order of a product list, by the server's order type. */
interface IOrderByEnum {
    val orderType: String
}

enum class OrderByEnum(override val orderType: String, @StringRes private val nameRes: Int) : IOrderByEnum {
    Curator("Curator", R.string.order_by_curator),
    Newest("Newest", R.string.order_by_newest),
    PriceAsc("PriceAsc", R.string.order_by_price_asc),
    PriceDesc("PriceDesc", R.string.order_by_price_desc),
    ;

    @StringRes
    fun displayNameRes(): Int = nameRes

    companion object {
        /**
         * Matches exact, case-sensitive order types, so null, an unknown type or "newest" gives
         * null.
         */
        @JvmStatic
        fun getByOrderType(orderType: String?): IOrderByEnum? = entries.firstOrNull { it.orderType == orderType }
    }
}
