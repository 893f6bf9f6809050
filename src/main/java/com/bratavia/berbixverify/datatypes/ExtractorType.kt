/*
 * Lists the extractor kinds. Moshi maps them by their @Json names, such as full, while the parcel
 * stores the constant name, such as FULL.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Extractor type; enumeration */
@JsonClass(generateAdapter = false)
enum class ExtractorType : Parcelable {
  @Json(name = "full")
  FULL,
  @Json(name = "overlay")
  OVERLAY,
  @Json(name = "scanner")
  SCANNER,
  @Json(name = "unknown")
  UNKNOWN;

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ExtractorType> {
      // Reads back the constant name. A null or unrecognized string throws instead of producing a
      // value.
      override fun createFromParcel(parcel: Parcel) = ExtractorType.valueOf(parcel.readString()!!)

      override fun newArray(size: Int) = arrayOfNulls<ExtractorType>(size)
    }
  }
}
