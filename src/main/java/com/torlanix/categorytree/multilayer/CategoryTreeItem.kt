package com.torlanix.categorytree.multilayer

import android.os.Parcel
import android.os.Parcelable

/** A category and the categories under it. */
class CategoryTreeItem(val id: Int, val name: String, val children: List<CategoryTreeItem>) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeTypedList(children)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CategoryTreeItem> {
        override fun createFromParcel(source: Parcel) =
            CategoryTreeItem(source.readInt(), source.readString().orEmpty(), source.createTypedArrayList(CREATOR).orEmpty())

        override fun newArray(size: Int) = arrayOfNulls<CategoryTreeItem>(size)
    }
}
