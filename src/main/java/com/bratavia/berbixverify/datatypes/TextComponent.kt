/*
 * Carries an optional text style, text and alignment, built from JSON by a generated Moshi adapter
 * and passed between Android components as a Parcelable. Each nullable enum is written to the
 * parcel as an int flag (0 for null, 1 for present) and then its value, while the text goes in as
 * a plain nullable string.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TextComponent(
    val style: TextStyle?,
    val text: String?,
    val alignment: Alignment?
) : Component(BrataviaComponentType.TEXT) {
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (style == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            style.writeToParcel(out, flags)
        }
        out.writeString(text)
        if (alignment == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            alignment.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<TextComponent> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them; a flag of 0 gives null
         * and any other value reads the enum, so a change to one side must be matched on the
         * other.
         */
        override fun createFromParcel(parcel: Parcel) = TextComponent(
            if (parcel.readInt() == 0) null else TextStyle.createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() != 0) Alignment.CREATOR.createFromParcel(parcel) else null)

        override fun newArray(size: Int) = arrayOfNulls<TextComponent>(size)
    }
}
