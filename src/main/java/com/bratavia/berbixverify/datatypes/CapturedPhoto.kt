/*
 * Lets a captured photo be passed between Android components as a `Parcelable`. `writeToParcel`
 * and `CREATOR.createFromParcel` must read and write the same fields in the same sequence, and
 * nullable enum and map fields are preceded by an int flag.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.CaptureMethod
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CapturedPhoto(
        val photoFileName: String,
        val photoByteArray: ByteArray,
        val extractor: Extractor,
        val extra: String? = null,
        val captureMethod: CaptureMethod? = null,
        val exifData: Map<String, String>? = null,
        val mimeType: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Fields are written in a fixed order that `createFromParcel` reads back step by step. Adding
     * a field means changing both methods at the same position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(photoFileName)
        out.writeByteArray(photoByteArray)
        out.writeParcelable(extractor, flags)
        out.writeString(extra)

        // A 0/1 presence flag comes before the enum name, so that null and a present value can be
        // told apart when reading.
        if (captureMethod == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(captureMethod.name)
        }

        // The map is written as a flag, then a count, then alternating keys and values. For
        // example, one entry writes 1, 1, key, value.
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

        out.writeString(mimeType)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CapturedPhoto> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(src: Parcel): CapturedPhoto {
                val fileName = src.readString()
                val photo = src.createByteArray()
                val extractor = src.readParcelable<Extractor>(
                    CapturedPhoto::class.java.classLoader
                )
                val extra = src.readString()

                val captureMethod: CaptureMethod?
                if (src.readInt() == 0) {
                    captureMethod = null
                } else {
                    // `valueOf` throws `IllegalArgumentException` if the name in the parcel
                    // matches no `CaptureMethod` constant.
                    captureMethod = CaptureMethod.valueOf(src.readString()!!)
                }

                // Entries are kept exactly as read from the parcel.
                val exifData: MutableMap<String?, String?>?
                if (src.readInt() == 0) {
                    exifData = null
                } else {
                    val size = src.readInt()
                    // `LinkedHashMap` keeps entries in the order they were written.
                    exifData = LinkedHashMap(size)
                    (0 until size).forEach { i ->
                        val key = src.readString()
                        val value = src.readString()
                        exifData.put(key, value)
                    }
                }

                val mimeType = src.readString()

                // The `!!` operators throw `NullPointerException` if the file name, bytes or
                // extractor came back null. The cast to a non-null map type does not check the
                // entries themselves.
                return CapturedPhoto(fileName!!, photo!!, extractor!!, extra, captureMethod,
                    exifData as Map<String, String>?, mimeType)
            }

            // `Parcelable.Creator` calls this to allocate arrays, which start filled with nulls.
            override fun newArray(size: Int): Array<CapturedPhoto?> = arrayOfNulls(size)
        }
    }
}
