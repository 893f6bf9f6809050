/*
 * Carries three optional integers named scaled, barcode and file, which a Moshi adapter reads from
 * JSON and which move between Android components as a Parcelable. writeToParcel and CREATOR must
 * keep the same field order and the same flag-then-value layout.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaResolutions(val scaled: Int?,
                             val barcode: Int?,
                             val file: Int?) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    // Each value is preceded by a presence flag: 0 for null, 1 for a value
    scaled?.let {
      out.writeInt(1)
      out.writeInt(it)
    } ?: out.writeInt(0)
    barcode?.let {
      out.writeInt(1)
      out.writeInt(it)
    } ?: out.writeInt(0)
    file?.let {
      out.writeInt(1)
      out.writeInt(it)
    } ?: out.writeInt(0)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<BrataviaResolutions> = object : Parcelable.Creator<BrataviaResolutions> {
      override fun createFromParcel(parcel: Parcel): BrataviaResolutions {
        // Kotlin evaluates arguments left to right, so the flag-then-value pairs are read back as
        // scaled, barcode, file. For example, the ints 1, 5, 0, 1, 7 give (5, null, 7).
        return BrataviaResolutions(if (parcel.readInt() == 0)
            null
        else
            parcel.readInt(), if (parcel.readInt() == 0)
            null
        else
            parcel.readInt(), if (parcel.readInt() == 0)
            null
        else
            parcel.readInt())
      }

      override fun newArray(size: Int): Array<BrataviaResolutions?> {
        return arrayOfNulls(size)
      }
    }
  }
}
