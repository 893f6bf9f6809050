/*
 * Carries a single-string output with an optional name, initial value and constraints, and packs
 * it into an Android Parcel and back. writeToParcel and CREATOR share a fixed field order: name,
 * initial value, a 0/1 flag for the list, then its size and items.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class StringOutput(
  @Json(name = "name")
  override var name: String? = null,

    @Json(name = "initial_value")
  val initialValue: String?,

  val constraints: List<OutputConstraint>?
) : Output(OutputType.STRING) {
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
    out.writeString(initialValue)
    // The flag keeps null and empty lists apart: null writes only 0, while an empty list writes 1
    // and then a size of 0.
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
    @JvmField val CREATOR: Parcelable.Creator<StringOutput> = object : Parcelable.Creator<StringOutput> {
      override fun createFromParcel(parcel: Parcel): StringOutput? {
        val name = parcel.readString()
        val initialValue = parcel.readString()
        // a zero flag marks a null list; otherwise the size follows
        val constraints = when (parcel.readInt()) {
          0 -> null
          else -> {
            // Any nonzero flag counts as present, so the size comes next and each constraint reads
            // itself from the parcel in turn.
            val size = parcel.readInt()
            ArrayList<OutputConstraint>(size).apply {
              repeat(size) {
                add(OutputConstraint.CREATOR.createFromParcel(parcel))
              }
            }
          }
        }
        return StringOutput(
          name = name,
          initialValue = initialValue,
          constraints = constraints
        )
      }

      override fun newArray(size: Int): Array<StringOutput?> = arrayOfNulls(size)
    }
  }
}
