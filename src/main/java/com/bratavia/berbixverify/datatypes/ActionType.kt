/*
 * Enumerates action kinds, each paired with the lowercase word used in colon-separated action
 * strings. Parcels carry the constant name instead of that word.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class ActionType(val actionType: String) : Parcelable {
  /**
   * ACTION's word must be the first segment of an action string. MALFORMED and UNKNOWN are what
   * BrataviaActionAdapter returns for strings it cannot parse or does not recognise.
   */
  ACTION("action"),
  MALFORMED("malformed"),
  UNKNOWN("unknown"),
  SCREEN("screen"),
  SUBMIT("submit"),
  FETCH("fetch"),
  CAPTURE("capture"),
  PICK_FILE("pick_file"),
  DISMISS("dismiss"),
  COMPLETE("complete"),
  NONE("none");

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(name)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActionType> = object : Parcelable.Creator<ActionType> {
      override fun createFromParcel(src: Parcel): ActionType {
        // valueOf throws for a name that matches no constant, and !! throws if the parcel holds a
        // null string.
        return ActionType.valueOf(src.readString()!!)
      }

      override fun newArray(size: Int): Array<ActionType?> {
        return arrayOfNulls(size)
      }
    }
  }
}
