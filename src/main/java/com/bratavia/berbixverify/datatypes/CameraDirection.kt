/*
 * Lists the camera directions, which JSON spells as lowercase names, and parcels each one as its
 * constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class CameraDirection: Parcelable {
    @Json(name = "environment") ENVIRONMENT,
    @Json(name = "user") USER,
    @Json(name = "unknown") UNKNOWN;

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraDirection> {
            // The name must match a constant exactly. A null string fails the !! check, and an
            // unmatched name makes valueOf throw.
            override fun createFromParcel(parcel: Parcel) =
                    valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<CameraDirection?> =
                    arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    override fun describeContents() = 0

}
