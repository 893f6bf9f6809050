/*
 * Holds one dropdown label/value pair, both nullable, parsed by a generated Moshi adapter and
 * passed between Android components as a Parcelable.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/** Describes a selectable dropdown item. */
@JsonClass(generateAdapter = true)
data class DropdownItem(
    /** Label of the dropdown item */
    val label: String?,
    /** Value of the dropdown item */
    val value: String?
) : Parcelable {

  /**
   * Writes label then value, and CREATOR reads them back in that same order, so the two must
   * change together.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(label)
    parcel.writeString(value)
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<DropdownItem> {
      override fun createFromParcel(parcel: Parcel) = DropdownItem(
          parcel.readString(),
          parcel.readString())

      override fun newArray(size: Int) = arrayOfNulls<DropdownItem>(size)
    }
  }
}
