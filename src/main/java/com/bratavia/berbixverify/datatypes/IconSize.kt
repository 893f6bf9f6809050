/*
 * Lists icon size levels, each bound to an integer from IconSizes, with @Json names giving the
 * JSON spelling; parcels store the constant's name, so renaming a constant breaks reading older
 * parcels.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import resources.IconSizes

@JsonClass(generateAdapter = false)
enum class IconSize(val iconsize: Int) : Parcelable {
    @Json(name = "extra_small") EXTRA_SMALL(iconsize =IconSizes.extraSmall),
    @Json(name = "small") SMALL(IconSizes.small),
    @Json(name = "medium") MEDIUM(IconSizes.medium),
    @Json(name = "large") LARGE(IconSizes.large),
    @Json(name = "ridiculously_large") RICULOUSLY_LARGE(IconSizes.ridiculouslyLarge),
    /**
     * UNKNOWN shares MEDIUM's integer, so both resolve to the same size value.
     */
    @Json(name = "unknown") UNKNOWN(IconSizes.medium);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<IconSize> = object : Parcelable.Creator<IconSize> {
            override fun createFromParcel(parcel: Parcel): IconSize {
                // valueOf throws if the stored string matches no constant, and the !! throws if
                // the parcel yields a null string.
                return IconSize.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<IconSize?> {
                return arrayOfNulls(size)
            }
        }
    }
}
