/*
 * An action of ActionType.FETCH naming a resource. It is parceled as that single nullable string,
 * which CREATOR reads back with one matching read.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

/** Fetch action */
data class FetchAction(
    /** Name of resource to get */
    val resource: String?
) : Action(ActionType.FETCH) {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // writeString accepts null, so a null resource round-trips as null.
    parcel.writeString(resource)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<FetchAction> {
      override fun createFromParcel(parcel: Parcel) = FetchAction(
          parcel.readString())

      override fun newArray(size: Int) = arrayOfNulls<FetchAction>(size)
    }
  }
}
