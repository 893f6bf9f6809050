/*
 * Names the kinds of value an Output holds. Each constant keeps its JSON spelling both in @Json,
 * which Moshi uses, and in jsonName; for example, STRING_ARRAY maps to "string[]". A Parcel stores
 * the constant name instead. CREATOR restores it with valueOf, which throws for an unmatched or
 * null string.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class OutputType(val jsonName: String) : Parcelable {
    @Json(name = "string")
    STRING("string"),
    @Json(name = "image")
    IMAGE("image"),
    @Json(name = "string[]")
    STRING_ARRAY("string[]"),
    @Json(name = "unknown")
    UNKNOWN("unknown");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OutputType> {
            override fun createFromParcel(source: Parcel): OutputType {
                return OutputType.valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<OutputType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
