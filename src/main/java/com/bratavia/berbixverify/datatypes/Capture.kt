/*
 * Describes one capture step, built from nested UI, camera and scanner parts plus two optional
 * actions. It is read from JSON by Moshi and moved between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel share one hand-written layout, so each field's write
 * and read must stay in the same position and form.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Capture(
        val name: String?,
        @BrataviaAction
        @Json(name = "pick_file")
        val pickFile: Action?,
        val type: String?,
        val instruction: TextComponent?,
        val header: Header?,
        val extractors: List<Extractor>?,
        val button: ButtonComponent?,
        val camera: Camera?,
        val window: Window?,
        val scanners: List<Scanner>?,
        @BrataviaAction val timeout: Action?
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Capture> {
            // Arguments are evaluated in order, so their order here is the parcel's read order and
            // must match writeToParcel field for field.
            override fun createFromParcel(parcel: Parcel) =
                    Capture(
                            parcel.readString(),
                            parcel.readParcelable<Action>(Capture::class.java.classLoader),
                            parcel.readString(),
                            if (parcel.readInt() != 0)
                                TextComponent.CREATOR.createFromParcel(parcel)
                            else null,
                            if (parcel.readInt() != 0)
                                Header.CREATOR.createFromParcel(parcel)
                            else null,
                            if (parcel.readInt() != 0) {
                                // An empty list comes back as an empty list rather than null,
                                // because the presence flag and the size are written separately.
                                val size = parcel.readInt()
                                MutableList(size) { Extractor.CREATOR.createFromParcel(parcel) }
                            } else null,
                            if (parcel.readInt() != 0)
                                ButtonComponent.CREATOR.createFromParcel(parcel)
                            else null,
                            if (parcel.readInt() != 0)
                                Camera.CREATOR.createFromParcel(parcel)
                            else null,
                            if (parcel.readInt() != 0)
                                Window.CREATOR.createFromParcel(parcel)
                            else null,
                            if (parcel.readInt() != 0) {
                                val size = parcel.readInt()
                                MutableList(size) { Scanner.CREATOR.createFromParcel(parcel) }
                            } else null,
                            parcel.readParcelable<Action>(Capture::class.java.classLoader)
                    )

            override fun newArray(size: Int): Array<Capture?> = arrayOfNulls(size)
        }
    }

    /**
     * Strings are written directly because Parcel carries null strings itself. Every other
     * nullable object gets a 1/0 flag before its content.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeParcelable(pickFile, flags)
        out.writeString(type)
        out.writeInt(if(instruction != null) 1 else 0)
        instruction?.writeToParcel(out, flags)
        out.writeInt(if(header != null) 1 else 0)
        header?.writeToParcel(out, flags)
        // Lists take a flag, then a count, then each element. For example, two extractors write 1,
        // then 2, then both extractors in order.
        out.writeInt(if(extractors != null) 1 else 0)
        if (extractors != null) {
            out.writeInt(extractors.size)
            extractors.forEach { it.writeToParcel(out, flags) }
        }
        out.writeInt(if(button != null) 1 else 0)
        button?.writeToParcel(out, flags)
        out.writeInt(if(camera != null) 1 else 0)
        camera?.writeToParcel(out, flags)
        out.writeInt(if(window != null) 1 else 0)
        window?.writeToParcel(out, flags)
        out.writeInt(if(scanners != null) 1 else 0)
        if (scanners != null) {
            out.writeInt(scanners.size)
            scanners.forEach { it.writeToParcel(out, flags) }
        }
        // The timeout action comes last and is read back by the final readParcelable call.
        out.writeParcelable(timeout, flags)
    }

    override fun describeContents() = 0

}
