/*
 * Holds up to three optional HeaderContent slots (center, left and right) and moves them through
 * an Android Parcel. Each slot is written as an int flag, 0 for null or 1 for present. A present
 * slot's own fields follow its flag, and CREATOR reads the slots back in the same center, left,
 * right order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Header(
    val center: HeaderContent?,
    val left: HeaderContent?,
    val right: HeaderContent?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Header> = object : Parcelable.Creator<Header> {
            // Kotlin evaluates arguments left to right, so each flag read is followed by that
            // slot's content before the next slot's flag is read.
            override fun createFromParcel(parcel: Parcel): Header = Header(
                if (parcel.readInt() == 0) null else HeaderContent.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else HeaderContent.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else HeaderContent.CREATOR.createFromParcel(parcel)
            )
            override fun newArray(size: Int): Array<Header?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {

        // The flag lets the reader tell a null slot from one whose fields follow. Without it,
        // CREATOR could not know whether to call HeaderContent.CREATOR.
        if (center == null) {
            writeInt(0)
        } else {
            writeInt(1)
            center.writeToParcel(parcel, flags)
        }

        if (left == null) {
            writeInt(0)
        } else {
            writeInt(1)
            left.writeToParcel(parcel, flags)
        }

        if (right == null) {
            writeInt(0)
        } else {
            writeInt(1)
            right.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
