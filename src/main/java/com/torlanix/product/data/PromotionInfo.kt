/*
 * Pairs a promotion's numeric id with its display title.
 */
package com.torlanix.product.data

data class PromotionInfo(val promotionId: Int, val title: String)
