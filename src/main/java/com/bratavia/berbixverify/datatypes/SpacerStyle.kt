/*
 * Lists spacer styles, which Moshi maps to lowercase JSON strings through @Json, and which are
 * parcelled as the constant's name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class SpacerStyle : Parcelable {
  @Json(name = "plain") PLAIN,

  @Json(name = "hidden") HIDDEN,

  @Json(name = "unknown") UNKNOWN;

  override fun describeContents(): Int = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<SpacerStyle> =
        object : Parcelable.Creator<SpacerStyle> {
      override fun createFromParcel(parcel: Parcel): SpacerStyle {
        // Throws if the parcel holds null or a name that matches no constant.
        return SpacerStyle.valueOf(parcel.readString()!!)
      }

      override fun newArray(size: Int): Array<SpacerStyle?> = arrayOfNulls(size)
    }
  }
}
