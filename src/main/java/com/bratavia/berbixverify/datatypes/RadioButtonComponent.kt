/*
 * Data class for one radio button; Moshi reads and writes it as JSON and Android passes it between
 * components as a Parcelable. All four fields are nullable strings, so any of them can be missing.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadioButtonComponent(
    val name: String?,
    val style: String?,
    val value: String?,
    val label: String?
) : Component(BrataviaComponentType.RADIO_BUTTON) {

    /**
     * Writes the fields in the order name, style, value, label. The CREATOR reads them back in
     * that same order, so both sides must change together. A null string survives the round trip
     * as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(style)
        out.writeString(value)
        out.writeString(label)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RadioButtonComponent> = object : Parcelable.Creator<RadioButtonComponent> {
            override fun createFromParcel(parcel: Parcel) = RadioButtonComponent(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<RadioButtonComponent>(size)
        }
    }
}
