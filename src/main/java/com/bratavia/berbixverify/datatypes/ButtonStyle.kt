/*
 * Enumerates button styles with the JSON names primary, secondary and unknown, and parcels each
 * constant as its Kotlin name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class ButtonStyle : Parcelable {
  @Json(name="primary") PRIMARY,
  @Json(name="secondary") SECONDARY,
  @Json(name="unknown") UNKNOWN;

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    parcel.writeString(name)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ButtonStyle> = object : Parcelable.Creator<ButtonStyle> {
      override fun createFromParcel(parcel: Parcel): ButtonStyle {
        // A null string fails the !! check, and a name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        return ButtonStyle.valueOf(parcel.readString()!!)
      }

      override fun newArray(size: Int): Array<ButtonStyle?> {
        return arrayOfNulls(size)
      }
    }
  }
}
