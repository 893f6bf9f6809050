/*
 * Holds four optional color values that Moshi reads through the BrataviaColor qualifier and that
 * Android passes around as a Parcelable. writeToParcel writes each field as an int flag, 0 when
 * null and 1 when set, followed by the value when set. createFromParcel reads the fields back in
 * the same order: primary, secondary, breadcrumb, link.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Colors(
        @BrataviaColor val primary: Int?,
        @BrataviaColor val secondary: Int?,
        @BrataviaColor val breadcrumb: Int?,
        @BrataviaColor val link: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null field writes only its flag, so primary null and secondary 5 start the parcel as
        // 0, 1, 5.
        if (primary == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(primary)
        }
        if (secondary == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(secondary)
        }
        if (breadcrumb == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(breadcrumb)
        }
        if (link == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(link)
        }
    }

    companion object CREATOR : Parcelable.Creator<Colors> {
        override fun createFromParcel(parcel: Parcel): Colors {
            // Each flag is read first, and any nonzero flag makes the next int the value; the
            // argument order must match writeToParcel.
            return Colors(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Colors?> {
            return arrayOfNulls(size)
        }
    }
}
