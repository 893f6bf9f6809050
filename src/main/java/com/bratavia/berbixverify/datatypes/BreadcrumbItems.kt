/*
 * Holds one breadcrumb entry: optional counter and label text plus an optional BreadcrumbState,
 * read from JSON by Moshi and passed between Android components as a Parcelable.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BreadcrumbItems(
    val counter: String?,
    val label: String?,
    val state: BreadcrumbState?
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, i: Int) {
    parcel.writeString(counter)
    parcel.writeString(label)
    // A 0 or 1 int records whether a state follows; createFromParcel reads the fields in this same
    // order, so both sides must change together.
    if (state == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      state.writeToParcel(parcel, i)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<BreadcrumbItems> = object : Parcelable.Creator<BreadcrumbItems> {
      override fun createFromParcel(parcel: Parcel): BreadcrumbItems {
        return BreadcrumbItems(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else BreadcrumbState.CREATOR.createFromParcel(parcel))
      }

      override fun newArray(size: Int): Array<BreadcrumbItems?> {
        return arrayOfNulls(size)
      }
    }
  }
}
