/*
 * Describes one extractor, decoded from JSON and carried across Android components as a
 * Parcelable. writeToParcel and CREATOR must visit the seven fields in the same order. Each
 * nullable non-string field is preceded by a 0/1 presence int. pixels is the only field that can
 * never be null.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/** Metadata about an extractor. */
@JsonClass(generateAdapter = true)
data class Extractor(
    val format: String?,
    val local: Boolean?,
    /** Name of the extractor */
    val name: String?,
    val pixels: Long,
    val source: String?,
    /** Extractor type as enum */
    val type: ExtractorType?,
    val transforms: List<String>?) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(format)
    // Nullable values are preceded by a 0/1 presence flag
    if (local == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // An absent value writes only 0, while a present false writes 1 then 0, so the reader needs
      // the flag to tell the two apart.
      parcel.writeInt(if (local) 1 else 0)
    }
    parcel.writeString(name)
    parcel.writeLong(pixels)
    parcel.writeString(source)
    if (type == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      type.writeToParcel(parcel, flags)
    }
    // A null list round-trips as null through createStringArrayList on the reading side.
    parcel.writeStringList(transforms)
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Extractor> {
      override fun createFromParcel(parcel: Parcel) = Extractor(
          parcel.readString(),
          parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
          parcel.readString(),
          parcel.readLong(),
          parcel.readString(),
          parcel.readInt().takeIf { it != 0 }?.let { ExtractorType.CREATOR.createFromParcel(parcel) },
          parcel.createStringArrayList())

      override fun newArray(size: Int) = arrayOfNulls<Extractor>(size)
    }
  }
}
