/*
 * Holds a directive together with its id and parent id, reading the parent id from the JSON key
 * parent_id, and lets the whole value travel in an Android Parcel. Each nullable field is written
 * as an int flag, 0 for null and 1 for present, followed by the value only when it is present. The
 * creator reads the fields back in the same order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DirectiveResponse(
    val directive: Directive?,
    val id: Long?,
    @Json(name = "parent_id")
    val parentId: Long?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * After the directive block, id = null and parentId = 5 write the values 0, 1, 5. Reordering
     * these blocks breaks createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (directive == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            directive.writeToParcel(out, flags)
        }
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(id)
        }
        if (parentId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(parentId)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DirectiveResponse> = object : Parcelable.Creator<DirectiveResponse> {
            override fun createFromParcel(parcel: Parcel): DirectiveResponse {
                // Each nullable field is preceded by a presence flag
                return DirectiveResponse(
                    if (parcel.readInt() == 0) null else Directive.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() != 0) parcel.readLong() else null
                )
            }

            override fun newArray(size: Int): Array<DirectiveResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
