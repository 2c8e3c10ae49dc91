/*
 * A parcelable tree node holding an id, a name and its child nodes, written in that order and read
 * back the same way, with the children rebuilt recursively through CREATOR.
 */
package com.torlanix.categorytree.multilayer

import android.os.Parcel
import android.os.Parcelable

/** A category and the categories under it; id 0 is "all". */
class CategoryTreeItem(
    private val categoryId: Int,
    val name: String,
    val children: List<CategoryTreeItem> = emptyList(),
) : Parcelable {
    fun getCategoryId(): Int = categoryId

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(categoryId)
        dest.writeString(name)
        dest.writeTypedList(children)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CategoryTreeItem> {
        /**
         * The reads must match writeToParcel field for field; orEmpty turns a null name or list
         * into an empty one.
         */
        override fun createFromParcel(source: Parcel) =
            CategoryTreeItem(source.readInt(), source.readString().orEmpty(), source.createTypedArrayList(CREATOR).orEmpty())

        override fun newArray(size: Int) = arrayOfNulls<CategoryTreeItem>(size)
    }
}
