/*
 * Represents an action of type CAPTURE that names a capture and parcels only that name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

data class CaptureAction(val capture: String?): Action(ActionType.CAPTURE) {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CaptureAction> {
            override fun createFromParcel(parcel: Parcel) =
                    CaptureAction(parcel.readString())

            override fun newArray(size: Int): Array<CaptureAction?> = arrayOfNulls(size)
        }
    }

    /**
     * The action type is not written; the constructor sets it again when CREATOR rebuilds the
     * object.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(capture)
    }
}
