/*
 * An overlay of OverlayType.FACE carrying an optional direction. It is parceled as a 0/1 presence
 * int followed, when the flag is 1, by the direction's own parcel data.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/** Face overlay */
@JsonClass(generateAdapter = true)
data class FaceOverlay(
    /** Direction to face */
    val direction: OverlayFaceDirection?
) : Overlay(OverlayType.FACE) {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (direction == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      direction.writeToParcel(parcel, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<FaceOverlay> {
      // Reads the presence int first, and only a nonzero flag triggers reading a direction,
      // matching writeToParcel.
      override fun createFromParcel(parcel: Parcel) = FaceOverlay(
          parcel.readInt().takeIf { it != 0 }?.let { OverlayFaceDirection.CREATOR.createFromParcel(
              parcel) })

      override fun newArray(size: Int) = arrayOfNulls<FaceOverlay>(size)
    }
  }
}
