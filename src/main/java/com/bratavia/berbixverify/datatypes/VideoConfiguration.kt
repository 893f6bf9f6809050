/*
 * Holds the capture width, height and frame rate, which default to 1920 by 1080 at 30. It is read
 * from JSON, with the frame rate under frame_rate, and passed between Android components as a
 * Parcelable.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoConfiguration(
        val width: Int = 1920,
        val height: Int = 1080,
        @Json(name = "frame_rate") val frameRate: Int = 30)
    : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the three ints in constructor order. createFromParcel reads them back by position, so
     * both sides must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(width)
            writeInt(height)
            writeInt(frameRate)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoConfiguration> {
            override fun createFromParcel(source: Parcel): VideoConfiguration {
              return VideoConfiguration(source.readInt(), source.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<VideoConfiguration?> {
              return arrayOfNulls(size)
            }
        }
    }
}
