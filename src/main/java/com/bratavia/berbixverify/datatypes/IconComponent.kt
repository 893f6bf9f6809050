/*
 * Holds an icon component with an optional icon, size and color, and parcels it by writing, for
 * each field in turn, a 0 or 1 presence marker followed by the value when present. CREATOR reads
 * the same three marker and value pairs in the same order, and it treats any nonzero marker as
 * present.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IconComponent(
  val icon: Icon?,
  val size: IconSize?,
  @BrataviaColor val color: Int?
) : Component(BrataviaComponentType.ICON) {
  override fun writeToParcel(out: Parcel, flags: Int) {
    icon.let {
      when {
        it == null -> out.writeInt(0)
        else -> {
          out.writeInt(1)
          it.writeToParcel(out, flags)
        }
      }
    }
    size.let {
      when {
        it == null -> out.writeInt(0)
        else -> {
          out.writeInt(1)
          it.writeToParcel(out, flags)
        }
      }
    }
    // Color is written as a raw int after its marker, so icon CAMERA with size null and color null
    // gives 1, "CAMERA", 0, 0.
    color.let {
      when {
        it == null -> out.writeInt(0)
        else -> {
          out.writeInt(1)
          out.writeInt(it)
        }
      }
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<IconComponent> {
      override fun createFromParcel(input: Parcel) = IconComponent(
          icon = when (input.readInt()) {
            0 -> null
            else -> Icon.CREATOR.createFromParcel(input)
          },
          size = when (input.readInt()) {
            0 -> null
            else -> IconSize.CREATOR.createFromParcel(input)
          },
          color = when (input.readInt()) {
            0 -> null
            else -> input.readInt()
          }
      )

      override fun newArray(size: Int) = Array<IconComponent?>(size) { null }
    }
  }
}
