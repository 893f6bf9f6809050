/*
 * Names component kinds, with @Json giving each one a snake_case wire name, for example
 * ICON_BUTTON as icon_button. Component subclasses pass one of these to the Component constructor,
 * as AlertComponent passes ALERT. Parcels store the constant name instead of the JSON name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class BrataviaComponentType: Parcelable {
  @Json(name = "breadcrumbs")
  BREADCRUMBS,
  @Json(name = "optional_alert")
  OPTIONAL_ALERT,
  @Json(name = "alert")
  ALERT,
  @Json(name = "text")
  TEXT,
  @Json(name = "icon")
  ICON,
  @Json(name = "image")
  IMAGE,
  @Json(name = "row")
  ROW,
  @Json(name = "button")
  BUTTON,
  @Json(name = "icon_button")
  ICON_BUTTON,
  @Json(name = "text_field")
  TEXT_FIELD,
  @Json(name = "spacer")
  SPACER,
  @Json(name = "radio_button")
  RADIO_BUTTON,
  @Json(name = "dropdown")
  DROPDOWN,
  @Json(name = "unknown")
  UNKNOWN;

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writes ICON_BUTTON rather than icon_button, because CREATOR reads the value back with
    // valueOf.
    dest.writeString(this.name)
  }


  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrataviaComponentType> = object : Parcelable.Creator<BrataviaComponentType> {
      override fun createFromParcel(src: Parcel): BrataviaComponentType {
        return BrataviaComponentType.valueOf(src.readString()!!)
      }

      override fun newArray(size: Int): Array<BrataviaComponentType?> {
        return arrayOfNulls(size)
      }
    }
  }
}
