/*
 * Pairs an OutputType with an optional name. JSON goes through the generated adapter, and a Parcel
 * holds the type followed by the name string.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class Output(
        val type: OutputType,
        @Json(name = "name")
        open var name: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The type is written first and the name second, matching the order in which CREATOR reads
     * them back. A null name passes through writeString and readString as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        type.writeToParcel(dest, flags)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Output> {
            override fun createFromParcel(source: Parcel): Output {
                return Output(
                        OutputType.CREATOR.createFromParcel(source),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<Output?> {
                return arrayOfNulls(size)
            }
        }
    }
}
