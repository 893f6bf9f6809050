/*
 * Text alignments for components. JSON uses the lowercase @Json names, while parcels carry the
 * uppercase constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class Alignment: Parcelable{
  @Json(name = "center")
  CENTER,
  @Json(name = "left")
  LEFT,
  @Json(name = "right")
  RIGHT,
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
    val CREATOR: Parcelable.Creator<Alignment> = object : Parcelable.Creator<Alignment> {
      override fun createFromParcel(src: Parcel): Alignment {
        // The string must be an exact constant name such as LEFT. The JSON form left would make
        // valueOf throw.
        return Alignment.valueOf(src.readString()!!)
      }

      override fun newArray(size: Int): Array<Alignment?> {
        return arrayOfNulls(size)
      }
    }
  }
}
