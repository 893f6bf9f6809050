/*
 * Describes a dropdown component, its items and whether several items may be chosen. It flattens
 * into a Parcel as name, item count, each item, multi as 0 or 1, then label, and the creator reads
 * them back in exactly that order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DropdownComponent(
    val name: String?,
    val items: List<DropdownItem>,
    val multi: Boolean = false,
    val label: String?
) : Component(BrataviaComponentType.DROPDOWN) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // The count comes first so the creator knows how many item blocks follow; with 3 items
        // this writes 3, then three DropdownItem blocks.
        dest.writeInt(items.size)
        items.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(if (multi) 1 else 0)
        dest.writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DropdownComponent> {
            override fun createFromParcel(parcel: Parcel): DropdownComponent {
                val name = parcel.readString()
                val itemCount = parcel.readInt()
                val items = ArrayList<DropdownItem>(itemCount)
                for (i in (0 until itemCount)) {
                    items.add(DropdownItem.CREATOR.createFromParcel(parcel))
                }
                // Any nonzero int reads back as true.
                val multi = parcel.readInt() != 0
                val label = parcel.readString()
                return DropdownComponent(
                    name, items, multi, label
                )
            }

            override fun newArray(size: Int): Array<DropdownComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
