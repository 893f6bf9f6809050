/*
 * Describes one screen: an optional name and type, a required list of components, and an optional
 * header, footer and padding, readable from JSON and passable through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must touch the parcel in the same order: two strings,
 * a component count, each component, then, for the header, footer and padding in turn, a presence
 * flag followed by that object's data when present.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlin.jvm.JvmField

@JsonClass(generateAdapter = true)
data class Screen(
        val name: String?,
        val type: String?,
        val components: List<Component>,
        val header: Header?,
        val footer: Footer?,
        val padding: ComponentScreenPadding?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeInt(components.size)
        components.forEach {
            // writeParcelable records each element's class name, so the list can mix Component
            // subclasses and the reader can rebuild each one with its own creator.
            parcel.writeParcelable(it, flags)
        }
        when (header) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                // The nested objects are written without a class name, so the reader must call the
                // matching CREATOR directly, as createFromParcel does.
                header.writeToParcel(parcel, flags)
            }
        }
        when (footer) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                footer.writeToParcel(parcel, flags)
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

    override fun describeContents() = 0

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<Screen> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Screen {
                val name = parcel.readString()
                val type = parcel.readString()
                val componentListSize = parcel.readInt()
                // The count written first sizes the list, so a count of 3 makes exactly three
                // readParcelable calls before the header flag is read.
                val components = ArrayList<Component?>(componentListSize)
                repeat (componentListSize) {
                    components.add(parcel.readParcelable(Screen::class.java.classLoader))
                }
                val header = when (parcel.readInt()) {
                    0 -> null
                    else -> Header.CREATOR.createFromParcel(parcel)
                }
                val footer = when (parcel.readInt()) {
                    0 -> null
                    else -> Footer.CREATOR.createFromParcel(parcel)
                }
                val padding = when (parcel.readInt()) {
                    0 -> null
                    else -> ComponentScreenPadding.CREATOR.createFromParcel(parcel)
                }
                return Screen(name, type, components as List<Component>, header, footer, padding)
            }

            override fun newArray(size: Int): Array<Screen?> = arrayOfNulls(size)
        }
    }
}
