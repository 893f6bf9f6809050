/*
 * Data class for a row that holds child components and an optional style. Moshi reads and writes
 * it as JSON, and Android carries it as a Parcelable. Parcelling writes a count prefix followed by
 * each child, so nested rows and other component types are written by their own `writeToParcel`.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RowComponent(val components: List<Component>, val style: String?) : Component(BrataviaComponentType.ROW) {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count prefix tells `createFromParcel` how many children to read back. Without it,
        // the reader could not tell where the children end and `style` begins.
        out.writeInt(components.size)
        components.forEach { out.writeParcelable(it, flags) }
        out.writeString(style)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RowComponent> = object : Parcelable.Creator<RowComponent> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): RowComponent {
                // A count of 0 makes the range `1..0` empty, so the result is an empty list and
                // the next value read is `style`.
                val componentCount = parcel.readInt()
                val components = ArrayList<Component?>(componentCount).apply {
                    (1..componentCount).forEach { add(parcel.readParcelable<Component>(RowComponent::class.java.classLoader)) }
                }
                val style = parcel.readString()
                return RowComponent(components as List<Component>, style)
            }

            override fun newArray(size: Int) = arrayOfNulls<RowComponent>(size)
        }
    }
}
