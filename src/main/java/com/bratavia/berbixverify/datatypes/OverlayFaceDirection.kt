/*
 * Lists face directions for an overlay. Moshi maps lowercase @Json names such as "left" to
 * constants. writeToParcel writes the constant name, and CREATOR restores it with valueOf, which
 * throws if the parcel holds a null string or a name that matches no constant.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class OverlayFaceDirection : Parcelable {
    @Json(name = "direct")
    DIRECT,
    @Json(name = "left")
    LEFT,
    @Json(name = "right")
    RIGHT,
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
        val CREATOR = object : Parcelable.Creator<OverlayFaceDirection> {
            override fun createFromParcel(source: Parcel): OverlayFaceDirection {
                return OverlayFaceDirection.valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<OverlayFaceDirection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
