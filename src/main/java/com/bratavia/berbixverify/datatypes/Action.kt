/*
 * Parcelable base for actions that carries only an ActionType. writeToParcel and CREATOR move that
 * single value through the parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

open class Action(val actionType: ActionType) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    actionType.writeToParcel(out, flags)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Action> = object : Parcelable.Creator<Action> {
      override fun createFromParcel(src: Parcel): Action {
        // Always builds a plain Action from the stored type, never a subclass, so any subclass
        // data is not restored through this CREATOR.
        return Action(ActionType.CREATOR.createFromParcel(src))
      }

      override fun newArray(size: Int): Array<Action?> {
        return arrayOfNulls(size)
      }
    }
  }

}
