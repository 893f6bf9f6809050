/*
 * Lists the text styles; Moshi maps them to and from the lowercase JSON names in @Json, while
 * parcels store the Kotlin constant name such as "TITLE".
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class TextStyle: Parcelable {
    @Json(name = "title") TITLE,
    @Json(name = "paragraph") PARAGRAPH,
    @Json(name = "bold") BOLD,
    @Json(name = "subtle") SUBTLE,
    @Json(name = "contrast") CONTRAST,
    @Json(name = "minimal") MINIMAL,
    @Json(name = "unknown") UNKNOWN;

    override fun describeContents() = 0

    /**
     * The parcel carries the constant name, not the JSON name, so renaming a constant breaks
     * parcels written before the rename.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

    companion object CREATOR : Parcelable.Creator<TextStyle> {
        // A null string fails at !!; a name with no matching constant makes valueOf throw
        // IllegalArgumentException.
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<TextStyle>(size)
    }
}
