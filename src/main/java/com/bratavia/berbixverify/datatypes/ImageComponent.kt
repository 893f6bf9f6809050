/*
 * Describes an image component with a source, a fallback source and an optional maximum height,
 * and moves it through an Android Parcel by writing each field as a presence flag plus value in
 * declaration order; CREATOR reads the fields back in exactly that order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaImageSource
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageComponent(
    @BrataviaImageSource
    val fallback: ImageSource?,
    @Json(name = "max_height")
    val maxHeight: Int?,
    @BrataviaImageSource
    val source: ImageSource?
) : Component(BrataviaComponentType.IMAGE) {
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (fallback == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            fallback.writeToParcel(out, flags)
        }

        // For fallback null, maxHeight 200 and a source present, the stream holds 0, then 1 and
        // 200, then 1 and the source's own bytes.
        if (maxHeight == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(maxHeight)
        }

        if (source == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            source.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<ImageComponent> = object : Parcelable.Creator<ImageComponent> {
            override fun createFromParcel(parcel: Parcel): ImageComponent {
                // Arguments are evaluated left to right, which keeps these reads aligned with the
                // write order of fallback, maxHeight, source.
                return ImageComponent(
                    if (parcel.readInt() == 0) null else ImageSource.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else ImageSource.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ImageComponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
