/*
 * Holds a camera setting that Moshi reads from JSON and Android passes between components as a
 * Parcelable. When the JSON leaves out the video configuration, it falls back to
 * VideoConfiguration().
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Camera(
        val direction: CameraDirection?,
        @Json(name = "video_configuration")
        val videoConfiguration: VideoConfiguration = VideoConfiguration()
): Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Camera> {
            override fun createFromParcel(parcel: Parcel) =
                    Camera(
                            if (parcel.readInt() != 0)
                                CameraDirection.CREATOR.createFromParcel(parcel)
                            else null,
                            VideoConfiguration.CREATOR.createFromParcel(parcel)
                    )

            override fun newArray(size: Int): Array<Camera?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 1/0 flag comes before the optional direction so that createFromParcel knows whether to
        // read it. The video configuration always follows, so reads must keep this exact order.
        out.writeInt(if(direction != null) 1 else 0)
        direction?.writeToParcel(out, flags)
        videoConfiguration.writeToParcel(out, flags)
    }

    override fun describeContents() = 0
}
