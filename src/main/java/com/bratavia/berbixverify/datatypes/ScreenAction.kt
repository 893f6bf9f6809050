/*
 * An action of type SCREEN that names a target screen and can cross an Android Parcel. Only
 * screenName is written, as a nullable string, and createFromParcel reads that single string back
 * into the constructor.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class ScreenAction(
        val screenName: String?
) : Action(ActionType.SCREEN) {
    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ScreenAction> = object : Parcelable.Creator<ScreenAction> {
            override fun createFromParcel(parcel: Parcel): ScreenAction {
                return ScreenAction(parcel.readString())
            }

            override fun newArray(size: Int): Array<ScreenAction?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(screenName)
    }
}
