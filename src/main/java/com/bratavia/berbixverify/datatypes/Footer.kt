/*
 * Holds four optional footer strings and moves them through an Android Parcel in the fixed order
 * center, left, right, footnote. Any of them may be null, and writeString and readString carry
 * that null through.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Footer(
    val center: String?,
    val left: String?,
    val right: String?,
    val footnote: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Footer> = object : Parcelable.Creator<Footer> {
            // Argument order must match the write order in writeToParcel, or the values land in
            // the wrong fields.
            override fun createFromParcel(parcel: Parcel): Footer = Footer(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
            override fun newArray(size: Int): Array<Footer?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(center)
        writeString(left)
        writeString(right)
        writeString(footnote)
    }

    override fun describeContents(): Int {
        return 0
    }
}
