/*
 * Lists breadcrumb states, read from JSON by the lowercase names in @Json (for example "active"
 * becomes ACTIVE) and stored in a Parcel by constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class BreadcrumbState : Parcelable {
  @Json(name="inactive") INACTVE,
  @Json(name="active") ACTIVE,
  @Json(name="done") DONE,
  @Json(name="unknown") UNKNOWN;

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    // This writes the Kotlin name, for example INACTVE rather than inactive, because valueOf in
    // CREATOR looks constants up by that name.
    parcel.writeString(name)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<BreadcrumbState> = object : Parcelable.Creator<BreadcrumbState> {
      override fun createFromParcel(parcel: Parcel): BreadcrumbState {
        return BreadcrumbState.valueOf(parcel.readString()!!)
      }

      override fun newArray(size: Int): Array<BreadcrumbState?> {
        return arrayOfNulls(size)
      }
    }
  }
}
