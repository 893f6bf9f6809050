/*
 * Holds two optional strings, type and name, and carries them through an Android Parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

class ImageSource(
        val type: String?,
        val name: String?) : Parcelable {
    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * type is written before name, and createFromParcel reads them in that same order, so changing
     * either order swaps the two fields.
     */
    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(type)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSource> =
            object : Parcelable.Creator<ImageSource> {
                override fun createFromParcel(source: Parcel): ImageSource {
                    return ImageSource(
                        source.readString(),
                        source.readString()
                    )
                }

                override fun newArray(size: Int): Array<ImageSource?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
