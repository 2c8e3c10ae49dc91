/*
 * Classifies a promotion by its two type strings, compared case-sensitively.
 */
package com.torlanix.base.helper

/** Reads a promotion's type pair. */
object PromoteHelper {
    fun isPriceDiscount(promotionType: String, discountType: String) = promotionType == "Discount" && discountType == "Price"

    fun isQuantityDiscount(promotionType: String, discountType: String) = promotionType == "Discount" && discountType == "Quantity"

    /**
     * discountType plays no part for free gifts.
     */
    fun isFreeGift(promotionType: String, discountType: String) = promotionType == "FreeGift"
}
