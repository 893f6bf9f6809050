/*
 * Holds a string-array output with an optional name, initial value and constraint list, and
 * flattens it into an Android Parcel and back. writeToParcel and CREATOR must agree on one order:
 * name, initial value, a presence flag, then the size and each constraint.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class StringArrayOutput(
  @Json(name = "name")
  override var name: String? = null,

    @Json(name = "initial_value")
  val initialValue: String?,

  val constraints: List<OutputConstraint>?
) : Output(OutputType.STRING_ARRAY) {
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
    out.writeString(initialValue)
    // Writing 0 or 1 keeps a null list apart from an empty one, because an empty list writes 1 and
    // then a size of 0.
    if (constraints == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeInt(constraints.size)
      for (item in constraints) {
        item.writeToParcel(out, flags)
      }
    }
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<StringArrayOutput> = object : Parcelable.Creator<StringArrayOutput> {
      override fun createFromParcel(parcel: Parcel): StringArrayOutput? {
        val name = parcel.readString()
        val initialValue = parcel.readString()
        // a zero flag marks a null list; otherwise the size follows
        val constraints = when (parcel.readInt()) {
          0 -> null
          else -> {
            val size = parcel.readInt()
            // The list is presized to the count read, and each constraint consumes its own bytes
            // from the same parcel in sequence.
            ArrayList<OutputConstraint>(size).apply {
              repeat(size) {
                add(OutputConstraint.CREATOR.createFromParcel(parcel))
              }
            }
          }
        }
        return StringArrayOutput(
          name = name,
          initialValue = initialValue,
          constraints = constraints
        )
      }

      override fun newArray(size: Int): Array<StringArrayOutput?> = arrayOfNulls(size)
    }
  }
}
