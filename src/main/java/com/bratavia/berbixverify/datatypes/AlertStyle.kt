/*
 * Alert style values. @Json maps them to lowercase JSON names, and parcels store the uppercase
 * constant name, which CREATOR turns back into a constant with valueOf.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class AlertStyle: Parcelable {
  @Json(name = "success")
  SUCCESS,
  @Json(name = "danger")
  DANGER,
  @Json(name = "unknown")
  UNKNOWN;

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(this.name)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AlertStyle> = object : Parcelable.Creator<AlertStyle> {
      override fun createFromParcel(src: Parcel): AlertStyle {
        // Throws if the parcel holds null or a name that is not a constant.
        return AlertStyle.valueOf(src.readString()!!)
      }

      override fun newArray(size: Int): Array<AlertStyle?> {
        return arrayOfNulls(size)
      }
    }
  }
}
