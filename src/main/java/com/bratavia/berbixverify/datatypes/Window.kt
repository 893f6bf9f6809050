/*
 * Describes a window with optional overlays, an aspect ratio and a style. It is parsed from JSON
 * and carried as a Parcelable.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Window(
        val overlays: List<Overlay>?,
        val ratio: Float?,
        val style: WindowStyle?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each field is preceded by an int flag, 0 for null and 1 for present, and overlays also write
     * their count before the items. Example: ratio 1.5 with no overlays or style writes 0, 1, 1.5,
     * 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            if (overlays == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(overlays.size)
                overlays.forEach { overlay -> writeParcelable(overlay, flags) }
            }
            if (ratio == null) writeInt(0)
            else {
                writeInt(1)
                writeFloat(ratio)
            }
            if (style == null) writeInt(0)
            else {
                writeInt(1)
                style.writeToParcel(this, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Window> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): Window {
                // Reads in the same order that writeToParcel writes, which relies on Kotlin
                // evaluating arguments left to right. The style comes back through WindowStyle's
                // own creator.
                return Window(
                        if (source.readInt() == 0) null else (List(source.readInt())
                        { source.readParcelable<Overlay?>(Window::class.java.classLoader) } as List<Overlay>),
                        if (source.readInt() == 0) null else source.readFloat(),
                        if (source.readInt() == 0) null else WindowStyle.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<Window?> {
                return arrayOfNulls(size)
            }
        }
    }
}
