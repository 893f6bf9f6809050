/*
 * Holds nineteen optional text strings, each read from the snake_case JSON key named in its @Json
 * annotation, and lets the whole set move between Android components as a Parcelable.
 * MessagesJsonAdapter does the JSON side. The Parcel side is a positional round trip:
 * writeToParcel writes the nineteen strings in declaration order, the Parcel constructor reads
 * them back in that same order, and CREATOR rebuilds instances and arrays from a parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi's codegen looks up the class named MessagesJsonAdapter for
 * this type instead of building one by reflection.
 */
@JsonClass(generateAdapter = true)
data class Messages(

    @Json(name = "no_camera_permissions_android")
    val noCameraPermissions: String?,

    @Json(name = "constraints_not_met")
    val constraintsNotMet: String?,

    @Json(name = "too_far")
    val tooFar: String?,

    @Json(name = "focus")
    val focus: String?,

    @Json(name = "move_card")
    val moveCard: String?,

    @Json(name = "just_a_moment")
    val justAMoment: String?,

    @Json(name = "loading")
    val loading: String?,

    @Json(name = "file_processing_fail")
    val fileProcessingFail: String?,

    @Json(name = "clearer_photo")
    val clearerPhoto: String?,

    @Json(name = "dont_tilt")
    val dontTilt: String?,

    @Json(name = "dont_turn")
    val dontTurn: String?,

    @Json(name = "move_closer")
    val moveCloser: String?,

    @Json(name = "multiple_faces")
    val multipleFaces: String?,

    @Json(name = "no_face")
    val noFace: String?,

    @Json(name = "out_of_circle")
    val outOfCircle: String?,

    @Json(name = "switch_direction")
    val switchDirection: String?,

    @Json(name = "take_photo")
    val takePhoto: String?,

    @Json(name = "turn_less")
    val turnLess: String?,

    @Json(name = "turn_more")
    val turnMore: String?
) : Parcelable {
    /**
     * Parcel stores no field names, so the reads fill constructor parameters strictly by position.
     * Swapping two writes in writeToParcel would silently swap the two texts here. A null written
     * by writeString comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * A new property needs a write here and a matching read in the Parcel constructor at the same
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noCameraPermissions)
        parcel.writeString(constraintsNotMet)
        parcel.writeString(tooFar)
        parcel.writeString(focus)
        parcel.writeString(moveCard)
        parcel.writeString(justAMoment)
        parcel.writeString(loading)
        parcel.writeString(fileProcessingFail)
        parcel.writeString(clearerPhoto)
        parcel.writeString(dontTilt)
        parcel.writeString(dontTurn)
        parcel.writeString(moveCloser)
        parcel.writeString(multipleFaces)
        parcel.writeString(noFace)
        parcel.writeString(outOfCircle)
        parcel.writeString(switchDirection)
        parcel.writeString(takePhoto)
        parcel.writeString(turnLess)
        parcel.writeString(turnMore)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through the static CREATOR field it generates, which it needs
     * in order to unparcel the class.
     */
    companion object CREATOR : Parcelable.Creator<Messages> {
        override fun createFromParcel(parcel: Parcel): Messages {
            return Messages(parcel)
        }

        /**
         * Returns an array of null slots for the framework to fill.
         */
        override fun newArray(size: Int): Array<Messages?> {
            return arrayOfNulls(size)
        }
    }
}
