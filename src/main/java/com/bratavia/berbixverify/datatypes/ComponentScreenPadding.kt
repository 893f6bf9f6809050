/*
 * Padding levels in dp, matched from the JSON strings low, medium, high and unknown; UNKNOWN uses
 * the same 8 dp as LOW. A parcel carries the constant's name, and reading looks that name up
 * again, so both sides must share the same constant names.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class ComponentScreenPadding(val dpValue: Float) : Parcelable {
    @Json(name = "low")
    LOW(8f),
    @Json(name = "medium")
    MEDIUM(16f),
    @Json(name = "high")
    HIGH(32f),
    @Json(name = "unknown")
    UNKNOWN(8f);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ComponentScreenPadding> {
        override fun createFromParcel(parcel: Parcel): ComponentScreenPadding {
            // valueOf throws for a name matching no constant, and !! throws if the string read is
            // null.
            return ComponentScreenPadding.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ComponentScreenPadding?> {
            return arrayOfNulls(size)
        }
    }
}
