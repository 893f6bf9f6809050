/*
 * Holds an optional OverlayType and parcels it as an int flag: 0 for null, or 1 followed by the
 * type's own data. CREATOR reads the flag first and only then asks OverlayType.CREATOR for the
 * value, so both sides must keep this order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
open class Overlay(val type: OverlayType?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            type.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Overlay> {
            override fun createFromParcel(source: Parcel): Overlay {
                return Overlay(
                        if (source.readInt() == 0) null else OverlayType.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<Overlay?> {
                return arrayOfNulls(size)
            }
        }
    }
}
