/*
 * Base Parcelable type carrying only a BrataviaComponentType, which Moshi maps from the JSON key
 * type. Parcelling delegates entirely to the type's own Parcelable format.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class Component(@property:Json(name = "type") val type: BrataviaComponentType) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the type is written, and the creator below always rebuilds a plain Component, not a
        // subclass.
        type.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<Component> {
        override fun createFromParcel(parcel: Parcel): Component {
            // Reading goes through BrataviaComponentType.CREATOR, so its format must match
            // type.writeToParcel.
            return Component(BrataviaComponentType.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<Component?> {
            return arrayOfNulls(size)
        }
    }
}
