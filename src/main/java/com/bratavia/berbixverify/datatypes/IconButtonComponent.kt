/*
 * Holds an icon button component with an optional name, value, icon, label and target Action, and
 * moves it between components as a Parcelable. writeToParcel and CREATOR must handle the fields in
 * the same order: name, value, icon, label, target.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IconButtonComponent(
  val name: String?,
  val value: String?,
  val icon: Icon?,
  val label: String?,
  @BrataviaAction val target: Action?,
) : Component(BrataviaComponentType.ICON_BUTTON) {
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
    out.writeString(value)
    // A 0 or 1 marker comes before the icon so that null survives the round trip: CAMERA writes 1
    // then "CAMERA", while null writes only 0.
    icon.let {
      when {
        it == null -> out.writeInt(0)
        else -> {
          out.writeInt(1)
          it.writeToParcel(out, flags)
        }
      }
    }
    out.writeString(label)
    out.writeParcelable(target, flags)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<IconButtonComponent> {
      override fun createFromParcel(input: Parcel) = IconButtonComponent(
          name = input.readString(),
          value = input.readString(),
          icon = when (input.readInt()) {
            0 -> null
            else -> Icon.CREATOR.createFromParcel(input)
          },
          label = input.readString(),
          target = input.readParcelable(IconButtonComponent::class.java.classLoader)
      )

      override fun newArray(size: Int) = Array<IconButtonComponent?>(size) { null }
    }
  }
}
