/*
 * Lists overlay kinds, which Overlay's parcel code reads and writes. JSON uses lowercase @Json
 * names such as "scanner". The Parcel form is the constant name, written by writeToParcel and
 * turned back into the constant by valueOf in CREATOR, which throws on a name with no match.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class OverlayType : Parcelable {
    @Json(name = "image")
    IMAGE,
    @Json(name = "icon")
    ICON,
    @Json(name = "face")
    FACE,
    @Json(name = "scanner")
    SCANNER,
    @Json(name = "unknown")
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlayType> {
            override fun createFromParcel(source: Parcel): OverlayType {
                return OverlayType.valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<OverlayType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
