/*
 * Alert component with optional child components, style and alignment, parcelled by hand. Each
 * nullable field is written as a 0 or 1 presence flag, followed by its data only when the flag is
 * 1. createFromParcel must read the flags and fields in the same order: components, style,
 * alignment.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlertComponent(
  val components: List<Component>?,
  val style: AlertStyle?,
  val alignment: Alignment?
): Component(BrataviaComponentType.ALERT) {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if(components == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // The list is written as its size, then each child through writeParcelable, which also
      // stores the child's class so readParcelable can rebuild the right subtype.
      parcel.writeInt(components.size)
      components.forEach {
        parcel.writeParcelable(it, flags)
      }
    }
    if(style == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      style.writeToParcel(parcel, flags)
    }
    if(alignment == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      alignment.writeToParcel(parcel, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AlertComponent> = object : Parcelable.Creator<AlertComponent> {
      override fun createFromParcel(src: Parcel): AlertComponent {
        val components = if (src.readInt() == 0) {
          null
        } else {
          val length = src.readInt()
          val mutableComponentList = mutableListOf<Component>()
          for (i in 0 until length) {
            // This class's class loader resolves the child class names that writeParcelable
            // stored.
            mutableComponentList.add(src.readParcelable(AlertComponent::class.java.classLoader))
          }
          mutableComponentList
        }
        // Any nonzero flag counts as present, which matches the 1 that writeToParcel writes.
        val style = if(src.readInt() != 0) AlertStyle.CREATOR.createFromParcel(src) else null
        val alignment = if(src.readInt() != 0) Alignment.CREATOR.createFromParcel(src) else null
        return AlertComponent(components, style, alignment)
      }

      override fun newArray(size: Int): Array<AlertComponent?> {
        return arrayOfNulls(size)
      }
    }
  }
}
