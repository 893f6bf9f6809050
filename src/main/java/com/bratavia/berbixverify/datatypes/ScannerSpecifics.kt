/*
 * Holds an optional aspect ratio read from the "aspect_ratio" JSON key and lets it travel in an
 * Android Parcel. writeToParcel puts an int flag before the float, and CREATOR reads that same
 * flag first, so both sides must keep this order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.jvm.JvmField

@JsonClass(generateAdapter = true)
data class ScannerSpecifics(
        @Json(name = "aspect_ratio") val ratio: Float?
) : Parcelable {
    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScannerSpecifics> {
            override fun createFromParcel(parcel: Parcel) = ScannerSpecifics(
                    ratio = when (parcel.readInt()) {
                        0 -> null
                        else -> parcel.readFloat()
                    }
            )

            override fun newArray(size: Int): Array<ScannerSpecifics?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        when (ratio) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeFloat(ratio)
            }
        }
    }
}
