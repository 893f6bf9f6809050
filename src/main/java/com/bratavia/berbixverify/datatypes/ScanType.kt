/*
 * Enum of scan types. Moshi's built-in enum handling uses the `@Json` names, while Parcels carry
 * the Kotlin constant names. For example, PDF_417 is "pdf417" in JSON but "PDF_417" in a Parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class ScanType : Parcelable {
    @Json(name = "noop") NOOP,
    @Json(name = "document") DOCUMENT,
    @Json(name = "pdf417") PDF_417,
    @Json(name = "face") FACE,
    @Json(name = "unknown") UNKNOWN;

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ScanType> = object : Parcelable.Creator<ScanType> {
            // Any string that is not one of the five constant names makes `valueOf` throw. A null
            // string fails at `!!`.
            override fun createFromParcel(parcel: Parcel) = ScanType.valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ScanType>(size)
        }
    }
}
