/*
 * Parcels a group of `CapturedPhoto` objects together with shared capture method, extra text and
 * EXIF data. Each photo is written in place by its own `writeToParcel` and read back through
 * `CapturedPhoto.CREATOR`, so the photo layout must stay the same in both classes.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.CaptureMethod
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CapturedPhotos(
        val photoList: List<CapturedPhoto>,
        val captureMethod: CaptureMethod? = null,
        val extra: String? = null,
        val exifData: Map<String, String>? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count comes first so that `createFromParcel` knows how many photo records follow.
        // Photos are written inline rather than with `writeParcelable`, so no class name goes into
        // the parcel.
        out.writeInt(photoList.size)
        photoList.forEach { photo -> photo.writeToParcel(out, flags) }

        if (captureMethod == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(captureMethod.name)
        }

        // Here `extra` follows `captureMethod`, whereas `CapturedPhoto` writes `extra` before it.
        // Each class's reader must keep its own order.
        out.writeString(extra)

        // Uses the same flag, count and key/value layout as `CapturedPhoto`'s EXIF map.
        if (exifData == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(exifData.size)
            exifData.entries.forEach { entry ->
                out.writeString(entry.key)
                out.writeString(entry.value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CapturedPhotos> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(src: Parcel): CapturedPhotos {
                // A count of 0 gives an empty list. Each read photo advances the parcel position
                // past its own fields.
                val listSize = src.readInt()
                val photoList = (0 until listSize).map {
                    CapturedPhoto.CREATOR.createFromParcel(src)
                }

                val captureMethod: CaptureMethod?
                if (src.readInt() == 0) {
                    captureMethod = null
                } else {
                    captureMethod = CaptureMethod.valueOf(src.readString()!!)
                }

                val extra = src.readString()

                // Entries are kept exactly as read from the parcel.
                val exifData: MutableMap<String?, String?>?
                if (src.readInt() == 0) {
                    exifData = null
                } else {
                    val size = src.readInt()
                    exifData = LinkedHashMap(size)
                    (0 until size).forEach { i ->
                        val key = src.readString()
                        val value = src.readString()
                        exifData.put(key, value)
                    }
                }

                // The unchecked cast keeps whatever keys and values were read, including any nulls
                // from `readString`.
                return CapturedPhotos(photoList, captureMethod, extra, exifData as Map<String, String>?)
            }

            // Allocates an array of the requested size, with every slot null.
            override fun newArray(size: Int): Array<CapturedPhotos?> = arrayOfNulls(size)
        }
    }
}
