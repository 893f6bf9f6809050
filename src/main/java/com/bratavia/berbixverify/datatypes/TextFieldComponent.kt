/*
 * Holds the data for a form text field (name, label, input type, placeholder and style), read from
 * JSON where inputType comes from the key "input_type", and passed through Android Parcels.
 * writeToParcel writes the four strings in order, then a 0 or 1 flag and the style when present;
 * createFromParcel reads them back in that same order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TextFieldComponent(
    val name: String?,
    val label: String?,
    @Json(name = "input_type")
    val inputType: String?,
    val placeholder: String?,
    val style: TextFieldStyle?
) : Component(BrataviaComponentType.TEXT_FIELD) {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(label)
        out.writeString(inputType)
        out.writeString(placeholder)
        if (style == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            style.writeToParcel(out, flags)
        }
    }

    companion object CREATOR: Parcelable.Creator<TextFieldComponent> {
        /**
         * The four readString calls map to name, label, inputType and placeholder by position
         * alone, so reordering either method breaks the round trip.
         */
        override fun createFromParcel(parcel: Parcel) = TextFieldComponent(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else TextFieldStyle.createFromParcel(parcel))

        override fun newArray(size: Int) = arrayOfNulls<TextFieldComponent>(size)
    }
}
