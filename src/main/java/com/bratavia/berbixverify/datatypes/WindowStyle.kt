/*
 * Lists the window shapes. In JSON they are matched by the lowercase names in the Json
 * annotations, and through a Parcel they travel by enum constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class WindowStyle : Parcelable {
    @Json(name = "rectangle")
    RECTANGLE,
    @Json(name = "circle")
    CIRCLE,
    @Json(name = "unknown")
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcel carries the Kotlin constant name, such as RECTANGLE, not the JSON name.
     * createFromParcel turns it back with valueOf, which throws on a null or unknown string.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WindowStyle> {
            override fun createFromParcel(source: Parcel): WindowStyle {
              return valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<WindowStyle?> {
              return arrayOfNulls(size)
            }
        }
    }
}
