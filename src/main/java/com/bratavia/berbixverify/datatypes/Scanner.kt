/*
 * Holds one scanner's settings, read from JSON by Moshi through the generated ScannerJsonAdapter
 * and passed between Android components as a Parcelable. Snake_case JSON keys map to the camelCase
 * properties through @Json, and hideButton and maxAttempts default to false and 1 when the key is
 * absent. writeToParcel and CREATOR.createFromParcel must stay in lock-step: both handle the
 * twelve properties in constructor order, and each nullable number or nested object is preceded by
 * an int flag.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Scanner(
        val delay: Long?,
        @BrataviaAction
        val detect: Action?,
        @BrataviaAction
        val reset: Action?,
        val frequency: Long?,
        @Json(name = "hide_button")
        val hideButton: Boolean = false,
        @Json(name = "max_attempts")
        val maxAttempts: Int = 1,
        val messages: Messages?,
        val name: String?,
        @Json(name = "scan_mode")
        val scanMode: ScanMode?,
        val specifics: ScannerSpecifics?,
        val timeout: Long?,
        val type: ScanType?
) : Parcelable {
    companion object {
        /**
         * Reads values back in exactly the order writeToParcel wrote them, so a new property has
         * to be added at the same position in both places.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<Scanner> {
            override fun createFromParcel(source: Parcel): Scanner {
                return Scanner(
                if (source.readInt() == 0) null else source.readLong(),
                source.readParcelable<Action>(Scanner::class.java.classLoader),
                source.readParcelable<Action>(Scanner::class.java.classLoader),
                if (source.readInt() == 0) null else source.readLong(),
                source.readInt() != 0,
                source.readInt(),
                if (source.readInt() == 0) null else Messages.CREATOR.createFromParcel(source),
                source.readString(),
                if (source.readInt() == 0) null else ScanMode.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else ScannerSpecifics.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else source.readLong(),
                if (source.readInt() == 0) null else ScanType.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<Scanner?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, a null delay writes a single int 0, while a delay of 500 writes 1 followed
        // by the long 500.
        if (delay == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(delay)
        }
        dest.writeParcelable(detect, flags)
        dest.writeParcelable(reset, flags)
        if (frequency == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(frequency)
        }
        dest.writeInt(if (hideButton) 1 else 0)
        dest.writeInt(maxAttempts)
        if (messages == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The nested object writes its own fields inline, and Messages.CREATOR reads them back
            // at the same spot.
            messages.writeToParcel(dest, flags)
        }
        dest.writeString(name)
        if (scanMode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            scanMode.writeToParcel(dest, flags)
        }
        if (specifics == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            specifics.writeToParcel(dest, flags)
        }
        if (timeout == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(timeout)
        }
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            type.writeToParcel(dest, flags)
        }
    }
}
