/*
 * Describes a button with a main icon, label, target Action and style, plus an alternate icon,
 * label and target, all nullable. Moshi builds it from JSON, and the BrataviaAction qualifier on
 * both Action fields selects the adapter that decodes them. writeToParcel and CREATOR copy it
 * through Parcels.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ButtonComponent(
    @Json(name = "alternate_icon") val alternateIcon: Icon?,
    @Json(name = "alternate_label") val alternateLabel: String?,
    @Json(name = "alternate_target") @BrataviaAction val alternateTarget: Action?,
    val icon: Icon?,
    val label: String?,
    @BrataviaAction val target: Action?,
    val style: ButtonStyle?
) : Component(BrataviaComponentType.BUTTON) {

  override fun writeToParcel(parcel: Parcel, i: Int) {
    // Each nullable Icon or ButtonStyle is preceded by a 0 or 1 presence int, while the Actions go
    // through writeParcelable, which records null on its own.
    if (alternateIcon == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      alternateIcon.writeToParcel(parcel, i)
    }
    parcel.writeString(alternateLabel)
    parcel.writeParcelable(alternateTarget, i)
    if (icon == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      icon.writeToParcel(parcel, i)
    }
    parcel.writeString(label)
    parcel.writeParcelable(target, i)
    if (style == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      style.writeToParcel(parcel, i)
    }
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ButtonComponent> = object : Parcelable.Creator<ButtonComponent> {
      override fun createFromParcel(parcel: Parcel): ButtonComponent {
        // Arguments are read in exactly the order writeToParcel wrote them; reordering either side
        // shifts every later field.
        return ButtonComponent(
            if (parcel.readInt() == 0) null else Icon.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readParcelable(ButtonComponent::class.java.classLoader),
            if (parcel.readInt() == 0) null else Icon.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readParcelable(ButtonComponent::class.java.classLoader),
            if (parcel.readInt() == 0) null else ButtonStyle.CREATOR.createFromParcel(parcel))
      }

      override fun newArray(size: Int): Array<ButtonComponent?> {
        return arrayOfNulls(size)
      }
    }
  }
}
