/*
 * Data used by the promotion-engine screens: a promotion's detail, the engine type names, the
 * basket lines sent to and returned by a basket calculation, related item groups, and a group's
 * sale page list. The detail is Parcelable. It writes itself to the parcel as one Gson JSON string
 * and reads that string back, so its nested Gift list crosses with it.
 */
package com.torlanix.data.model.promotion.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** A promotion-engine promotion as the server answers it; it travels in a Parcel as its JSON. */
data class PromotionEngineDetailData(
    val promotionId: Int,
    val title: String,
    val promotionEngineType: String?,
    val rewardType: String?,
    val imageUrl: String,
    val topBlock: String,
    val memberLevelText: String,
    val registration: Boolean,
    val startTime: Long,
    val endTime: Long,
    val rules: List<String>,
    val notices: List<String>,
    val gifts: List<Gift>,
) : Parcelable {
    data class Gift(val title: String, val qty: Int)

    override fun describeContents() = 0

    /**
     * flags are ignored, and every field, nested lists included, goes into this single string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    /**
     * Named CREATOR so that Android finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<PromotionEngineDetailData> {
        // Reads back the one string that writeToParcel wrote, so the two must stay in step.
        // Writing a second value there would break this read.
        override fun createFromParcel(source: Parcel): PromotionEngineDetailData =
            Gson().fromJson(source.readString(), PromotionEngineDetailData::class.java)

        override fun newArray(size: Int) = arrayOfNulls<PromotionEngineDetailData>(size)
    }
}

/**
 * The constant names must match the server's strings exactly, because from compares them by name.
 */
enum class PromotionEngineTypeEnum {
    DiscountReachGroupsPiece,
    DiscountReachPriceWithFreeGift,
    DiscountReachPrice,
    CartReachPriceExtraPurchase,
    CartReachPieceExtraPurchase,
    ;

    companion object {
        /**
         * The match is case-sensitive. A null or unknown name gives null instead of the exception
         * valueOf would throw. For example, "DiscountReachPrice" matches and "discountReachPrice"
         * gives null.
         */
        fun from(name: String?): PromotionEngineTypeEnum? = entries.firstOrNull { it.name == name }
    }
}

/** A basket line; the server fills title, sku name, price, stock and the group ([tabId]). */
data class PromotionEngineCalculateSalePage(
    val salePageId: Long,
    val saleProductSkuId: Long,
    var qty: Int,
    val skuProperty: String? = null,
    val price: BigDecimal? = null,
    val title: String? = null,
    val tabId: String? = null,
    val stockQty: Int? = null,
    val limitPerCustomer: Int? = null,
    val relatedItemGroups: List<RelatedItemGroupEntity>? = null,
)

/** The server's basket calculation: its lines, totals and the rules reached and next. */
data class PromotionEngineCalculateResult(
    val items: List<PromotionEngineCalculateSalePage>,
    val totalQty: Int,
    val totalPrice: BigDecimal,
    val discount: BigDecimal,
    val payable: BigDecimal,
    val reachedRule: String?,
    val nextRule: String?,
)

data class RelatedItemGroupEntity(
    val groupId: Long?,
    val items: MutableList<RelatedItem>?,
    val groupTitle: String?,
)

/**
 * qtyPerMainItem is the only field here that cannot be null.
 */
data class RelatedItem(
    val type: String?,
    val salePageId: Long?,
    val qty: Int?,
    val saleProductSkuId: Long?,
    val saleProductId: Long?,
    val title: String?,
    val qtyPerMainItem: Int,
)

/** A sale page of a promotion group's list. */
data class SalePage(
    val salePageId: Long,
    val title: String,
    val price: BigDecimal,
    val imageUrl: String?,
    val statusDef: String,
    val isBundle: Boolean,
)

data class SalePageList(val totalCount: Int, val salePages: List<SalePage>)
