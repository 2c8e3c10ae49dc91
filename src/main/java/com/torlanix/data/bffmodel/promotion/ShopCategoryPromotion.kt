/*
 * A category promotion's id, title and its promotion and discount types.
 */
package com.torlanix.data.bffmodel.promotion

data class ShopCategoryPromotion(val id: Long, val title: String, val promotionType: String, val discountType: String)
