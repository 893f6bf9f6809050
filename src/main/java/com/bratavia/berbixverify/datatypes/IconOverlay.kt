/*
 * Models an overlay holding an optional icon and lets it cross an Android Parcel: writeToParcel
 * emits a presence flag and then the icon's own bytes, and CREATOR reads them back in that same
 * order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IconOverlay(
    val icon: Icon?
) : Overlay(OverlayType.ICON) {
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (icon == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            icon.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<IconOverlay> = object : Parcelable.Creator<IconOverlay> {
            override fun createFromParcel(parcel: Parcel): IconOverlay {
                // A 0 flag yields a null icon without reading any further; any other value hands
                // the rest of the parcel to Icon.CREATOR.
                return IconOverlay(
                    if (parcel.readInt() == 0) null else Icon.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<IconOverlay?> {
                return arrayOfNulls(size)
            }
        }
    }
}
