/*
 * Holds two font family names, defaulting to "Raleway" and "Literata" when omitted, and moves them
 * through an Android Parcel by writing primary and then title, which CREATOR reads back in that
 * same order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Fonts(
    val primary: String = "Raleway",
    val title: String = "Literata"
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Fonts> = object : Parcelable.Creator<Fonts> {
            // Reads the strings in write order; the non-null assertions hold because writeToParcel
            // only writes the two non-null fields.
            override fun createFromParcel(parcel: Parcel): Fonts = Fonts(
                parcel.readString()!!,
                parcel.readString()!!
            )
            override fun newArray(size: Int): Array<Fonts?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(primary)
        writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }
}
