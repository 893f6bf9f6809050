/*
 * Describes a scanner overlay, giving the Overlay base the type OverlayType.SCANNER and carrying
 * one nullable string. The string goes into and out of a Parcel through writeString and
 * readString.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScannerOverlay(
      val dummy: String?
) : Overlay(OverlayType.SCANNER) {
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ScannerOverlay> {
            override fun createFromParcel(source: Parcel): ScannerOverlay {
                return ScannerOverlay(source.readString())
            }

            override fun newArray(size: Int): Array<ScannerOverlay?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This is the only value written, matching the single readString in CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dummy)
    }
}
