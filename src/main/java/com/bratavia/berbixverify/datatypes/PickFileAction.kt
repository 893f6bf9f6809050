/*
 * An Action of type PICK_FILE that carries an optional capture string. Its parcel form is that
 * single string, which may be null, and CREATOR reads it back into a new PickFileAction.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

data class PickFileAction(val capture: String?) : Action(ActionType.PICK_FILE) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(capture)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PickFileAction> {
            override fun createFromParcel(source: Parcel): PickFileAction {
                return PickFileAction(
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<PickFileAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
