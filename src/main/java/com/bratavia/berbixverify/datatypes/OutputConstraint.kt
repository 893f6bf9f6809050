/*
 * Lists the constraints an output can carry. JSON uses the @Json names, for example "not_empty"
 * for NOT_EMPTY. A Parcel instead carries the Kotlin constant name, which writeToParcel writes and
 * CREATOR turns back into the constant with valueOf.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class OutputConstraint : Parcelable {
    @Json(name = "formatted_date")
    FORMATTED_DATE,
    @Json(name = "sane_date")
    SANE_DATE,
    @Json(name = "past_date")
    PAST_DATE,
    @Json(name = "not_empty")
    NOT_EMPTY,
    @Json(name = "unknown")
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OutputConstraint> {
            override fun createFromParcel(source: Parcel): OutputConstraint {
                // valueOf throws for a string that matches no constant, and the !! throws if the
                // parcel holds a null string.
                return OutputConstraint.valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<OutputConstraint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
