/*
 * Holds a header slot's optional badge, icon, text and logo and moves them through an Android
 * Parcel. The three strings go directly through writeString. The icon goes behind an int flag, 0
 * for null or 1 for present, placed between badge and text, and CREATOR reads everything back in
 * the same order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeaderContent(
    val badge: String?,
    val icon: Icon?,
    val text: String?,
    val logo: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HeaderContent> = object : Parcelable.Creator<HeaderContent> {
            // The flag read here must come right after badge and before text, to match the
            // position writeToParcel gives it.
            override fun createFromParcel(parcel: Parcel): HeaderContent = HeaderContent(
                parcel.readString(),
                if (parcel.readInt() == 0) null else Icon.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString()
            )
            override fun newArray(size: Int): Array<HeaderContent?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(badge)

        // Icon writes its own fields into the same parcel, so Icon.CREATOR must consume exactly
        // what it writes here.
        if (icon == null) {
            writeInt(0)
        } else {
            writeInt(1)
            icon.writeToParcel(parcel, flags)
        }

        writeString(text)
        writeString(logo)
    }

    override fun describeContents(): Int {
        return 0
    }
}
