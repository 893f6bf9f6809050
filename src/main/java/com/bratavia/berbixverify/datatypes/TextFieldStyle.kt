/*
 * Lists the text field styles; Moshi maps them to and from the lowercase JSON names given in
 * @Json, while parcels carry the Kotlin constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class TextFieldStyle: Parcelable {
    @Json(name = "normal") NORMAL,
    @Json(name = "highlight") HIGHLIGHT,
    @Json(name = "unknown") UNKNOWN;

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

    companion object CREATOR : Parcelable.Creator<TextFieldStyle> {
        // A null string fails at !! and an unrecognised name makes valueOf throw
        // IllegalArgumentException.
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<TextFieldStyle>(size)
    }
}
