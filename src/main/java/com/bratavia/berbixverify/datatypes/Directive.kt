/*
 * Holds an optional action read through the BrataviaAction qualifier, plus optional captures,
 * messages, outputs and screens, and carries them through a Parcel. Every field after the action
 * is preceded by a 0/1 presence flag, and each list then adds its size and its elements. Action
 * and outputs use writeParcelable, which records each class so readParcelable can rebuild it.
 * Captures, messages and screens are written directly and read back through their own CREATORs, so
 * those formats must match exactly, and createFromParcel must read everything in the same order as
 * writeToParcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Directive(
        @BrataviaAction val action: Action?,
        val captures: List<Capture>?,
        val messages: Messages?,
        val outputs: List<Output>?,
        val screens: List<Screen>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable encodes a null action itself, so no presence flag precedes it.
        dest.writeParcelable(action, flags)
        if (captures == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Two captures, for example, write 1, then 2, then each capture's fields in turn.
            dest.writeInt(captures.size)
            for (capture in captures) {
                capture.writeToParcel(dest, flags)
            }
        }
        if (messages == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            messages.writeToParcel(dest, flags)
        }
        if (outputs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(outputs.size)
            for (output in outputs) {
                // writeParcelable stores each element's class name, which lets readParcelable
                // build the concrete class again.
                dest.writeParcelable(output, flags)
            }
        }
        if (screens == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(screens.size)
            for (screen in screens) {
                screen.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Directive> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Directive {
            val action = parcel.readParcelable<Action>(Directive::class.java.classLoader)
            var captures: MutableList<Capture>? = null
            if (parcel.readInt() != 0) {
                captures = mutableListOf<Capture>()
                // The range end is evaluated once, so the count is read before any element.
                for (i in 0 until parcel.readInt()) {
                    captures.add(Capture.CREATOR.createFromParcel(parcel))
                }
            }
            var messages: Messages? = null
            if (parcel.readInt() != 0) {
                messages = Messages.CREATOR.createFromParcel(parcel)
            }
            var outputs: MutableList<Output?>? = null
            if (parcel.readInt() != 0) {
                outputs = mutableListOf<Output?>()
                for (i in 0 until parcel.readInt()) {
                    // readParcelable can yield null, which is why this list is typed Output? until
                    // the end.
                    outputs.add(parcel.readParcelable<Output>(Directive::class.java.classLoader))
                }
            }
            var screens: MutableList<Screen>? = null
            if (parcel.readInt() != 0) {
                screens = mutableListOf<Screen>()
                for (i in 0 until parcel.readInt()) {
                    screens.add(Screen.CREATOR.createFromParcel(parcel))
                }
            }
            // The unchecked cast only retypes the list; its elements are not checked.
            return Directive(action, captures, messages, outputs as List<Output>?, screens)
        }

        override fun newArray(size: Int): Array<Directive?> {
            return arrayOfNulls(size)
        }
    }
}
