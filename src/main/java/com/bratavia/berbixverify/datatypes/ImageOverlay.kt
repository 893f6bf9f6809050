/*
 * An image overlay holding one optional source string, which can be read from JSON and passed
 * through an Android Parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageOverlay(val source: String?) : Overlay(OverlayType.IMAGE) {
    /**
     * Only source is written because the IMAGE type is fixed by the constructor, so
     * createFromParcel reads back just this one string.
     */
    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageOverlay> =
            object : Parcelable.Creator<ImageOverlay> {
                override fun createFromParcel(source: Parcel): ImageOverlay {
                    return ImageOverlay(source.readString())
                }

                override fun newArray(size: Int): Array<ImageOverlay?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
