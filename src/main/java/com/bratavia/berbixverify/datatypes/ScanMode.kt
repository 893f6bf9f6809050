/*
 * Enum of scan modes. The `@Json` names give the JSON spelling, which Moshi's built-in enum
 * handling uses because no adapter is generated. For a Parcel, the Kotlin constant name is written
 * instead and is then looked up with `valueOf`.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class ScanMode : Parcelable {
    @Json(name = "both") BOTH,
    @Json(name = "continous_only") CONTINOUS_ONLY,
    @Json(name = "single_only") SINGLE_ONLY,
    @Json(name = "unknown") UNKNOWN;

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ScanMode> = object : Parcelable.Creator<ScanMode> {
            // This reads the Kotlin constant name, such as "CONTINOUS_ONLY", and not the JSON
            // name. A name that does not match throws IllegalArgumentException, and a null string
            // throws because of `!!`.
            override fun createFromParcel(parcel: Parcel) = ScanMode.valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ScanMode>(size)
        }
    }
}
