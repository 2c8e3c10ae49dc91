/*
 * The basket payload a web page sends. It is parcelled by writing it as one Gson JSON string and
 * reading it back with Gson, so every field, nested groups and items included, round-trips through
 * that JSON.
 */
package com.torlanix.web.nywebview.jsireceiver.triggerapp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** What the bundle web page adds to the basket (its JS bridge's JSON); it travels in a Parcel as that JSON. */
data class AppAddToBasketEventData(
    val salePageId: Long?,
    val saleProductSkuId: Long?,
    val qty: Int?,
    val skuProperty: String?,
    val price: BigDecimal?,
    val title: String?,
    val limitPerCustomer: Int?,
    val stockQty: Int?,
    val salePageType: String?,
    val relatedItemGroups: List<Group>?,
) : Parcelable {
    data class Group(val items: List<Item>?, val groupTitle: String?)

    data class Item(
        val type: String?,
        val salePageId: Long?,
        val qty: Int?,
        val saleProductSkuId: Long?,
        val saleProductId: Long?,
    )

    override fun describeContents() = 0

    /**
     * A field missing from the JSON comes back null after createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    /**
     * The companion is named CREATOR so the platform finds the Parcelable creator under the field
     * name it looks up.
     */
    companion object CREATOR : Parcelable.Creator<AppAddToBasketEventData> {
        override fun createFromParcel(source: Parcel): AppAddToBasketEventData =
            Gson().fromJson(source.readString(), AppAddToBasketEventData::class.java)

        override fun newArray(size: Int) = arrayOfNulls<AppAddToBasketEventData>(size)
    }
}
