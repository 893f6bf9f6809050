/*
 * Describes an image output with an optional name, three optional include flags and an optional
 * list of constraints, and carries it across an Android Parcel. writeToParcel writes the name
 * directly, each Boolean as a presence flag followed by 1 or 0, and the constraint list as a flag,
 * a count and each element; CREATOR reads the same sequence back, so both sides must change
 * together.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageOutput(
    @Json(name = "name")
    override var name: String? = null,
    @Json(name = "include_extra")
    val includeExtra: Boolean?,
    @Json(name = "include_exif")
    val includeExif: Boolean?,
    @Json(name = "include_capture_method")
    val includeCaptureMethod: Boolean?,
    val constraints: List<OutputConstraint>?
) : Output(OutputType.IMAGE) {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Parcel strings carry null natively, so name needs no separate presence flag.
        out.writeString(name)

        if (includeExtra == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // For includeExtra false this writes 1 then 0, which the reader turns back into false
            // rather than null.
            out.writeInt(if (includeExtra) 1 else 0)
        }

        if (includeExif == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (includeExif) 1 else 0)
        }

        if (includeCaptureMethod == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (includeCaptureMethod) 1 else 0)
        }

        if (constraints == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The count tells the reader how many OutputConstraint records follow; two constraints
            // produce 1, 2 and then both records.
            out.writeInt(constraints.size)
            for (constraint in constraints) {
                constraint.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageOutput> =
            object : Parcelable.Creator<ImageOutput> {
                override fun createFromParcel(parcel: Parcel): ImageOutput {
                    val name = parcel.readString()
                    val includeExtra = when (parcel.readInt()) {
                        0 -> null
                        else -> parcel.readInt() != 0
                    }
                    val includeExif = when (parcel.readInt()) {
                        0 -> null
                        else -> parcel.readInt() != 0
                    }
                    val includeCaptureMethod = when (parcel.readInt()) {
                        0 -> null
                        else -> parcel.readInt() != 0
                    }
                    val constraints = when (parcel.readInt()) {
                        0 -> null
                        else -> {
                            val constraintsSize = parcel.readInt()
                            // Presizing to the stored count avoids regrowth while the loop appends
                            // exactly that many elements.
                            var constraints = ArrayList<OutputConstraint>(constraintsSize)
                            for (i in 0 until constraintsSize) {
                                constraints.add(OutputConstraint.CREATOR.createFromParcel(parcel))
                            }
                            constraints
                        }
                    }
                    // Positional arguments follow the constructor's declared order: name,
                    // includeExtra, includeExif, includeCaptureMethod, constraints.
                    return ImageOutput(name, includeExtra, includeExif, includeCaptureMethod, constraints)
                }

                override fun newArray(size: Int): Array<ImageOutput?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
