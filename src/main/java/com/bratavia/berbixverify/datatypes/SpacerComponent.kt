/*
 * A spacer component with an optional style and optional padding, tagged with the SPACER component
 * type and able to cross an Android Parcel. Each property is written as an int presence flag
 * followed, when non-null, by the object's own parcel data. CREATOR reads style and then padding
 * in that same order and passes them positionally to the constructor.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlin.jvm.JvmField

@JsonClass(generateAdapter = true)
data class SpacerComponent(val style: SpacerStyle?, val padding: ComponentScreenPadding?)
    : Component(BrataviaComponentType.SPACER) {
    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpacerComponent> {
            override fun createFromParcel(parcel: Parcel): SpacerComponent {
                return SpacerComponent(
                        when (parcel.readInt()) {
                            0 -> null
                            else -> SpacerStyle.CREATOR.createFromParcel(parcel)
                        },
                        when (parcel.readInt()) {
                            0 -> null
                            else -> ComponentScreenPadding.CREATOR.createFromParcel(parcel)
                        }
                )
            }

            override fun newArray(size: Int): Array<SpacerComponent?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        when (style) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                style.writeToParcel(parcel, flags)
            }
        }
        when (padding) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                padding.writeToParcel(parcel, flags)
            }
        }
    }
}
