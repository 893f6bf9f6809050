/*
 * Carries an optional alert (nested components, a style and an alignment) as a Component of type
 * OPTIONAL_ALERT, and moves it across an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must agree field by field. Each of the three fields is preceded by an
 * int flag, 0 for null and 1 for present, and the reader consumes the same flags in the same
 * order. Style and alignment hand off to their own writeToParcel and CREATOR, so a change to
 * either type's parcel layout also changes this one.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionalAlertcomponent(val components: List<Component>?, val style: AlertStyle?, val alignment: Alignment?) : Component(BrataviaComponentType.OPTIONAL_ALERT) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list writes only the 0 flag, while an empty list writes 1 and then a count of 0,
        // so the reader can tell the two apart. Example: two components, no style and an alignment
        // give ints 1, 2, then two parcelables, then 0, then 1, then the alignment's own data.
        if (components == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(components.size)
            for (component in components) {
                dest.writeParcelable(component, flags)
            }
        }
        if (style == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            style.writeToParcel(dest, flags)
        }
        if (alignment == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            alignment.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OptionalAlertcomponent> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): OptionalAlertcomponent {
                val components = if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    val components = ArrayList<Component?>(size)
                    for (i in 0 until size) {
                        components.add(source.readParcelable<Component>(OptionalAlertcomponent::class.java.classLoader))
                    }
                    components as List<Component>
                }
                val style = if (source.readInt() == 0) {
                    null
                } else {
                    AlertStyle.CREATOR.createFromParcel(source)
                }
                val alignment = if (source.readInt() == 0) {
                    null
                } else {
                    Alignment.CREATOR.createFromParcel(source)
                }
                return OptionalAlertcomponent(components, style, alignment)
            }

            override fun newArray(size: Int): Array<OptionalAlertcomponent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
