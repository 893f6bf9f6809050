/*
 * Holds a theme's name, fonts and optional colors, decoded from JSON by a generated Moshi adapter
 * and passed through Android Parcels. Fonts defaults to Fonts() when it is absent in the JSON.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class V1Theme(
    val name: String?,
    val fonts: Fonts = Fonts(),
    val colors: Colors?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        // Fonts is non-null, so it is written without the 0/1 presence flag that colors gets;
        // createFromParcel reads it without a flag.
        fonts.writeToParcel(out, flags)
        if (colors == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            colors.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<V1Theme> {
        override fun createFromParcel(parcel: Parcel) = V1Theme(
            parcel.readString(),
            Fonts.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Colors.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int) = arrayOfNulls<V1Theme>(size)
    }
}
