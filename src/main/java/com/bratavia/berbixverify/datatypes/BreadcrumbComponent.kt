/*
 * Breadcrumb component holding a non-null list of BreadcrumbItems, parcelled as a count followed
 * by each item in order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BreadcrumbComponent(
  val items: List<BreadcrumbItems>
): Component(BrataviaComponentType.BREADCRUMBS) {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // There is no presence flag, unlike in AlertComponent, because items cannot be null. An empty
    // list writes just 0.
    parcel.writeInt(items.size)
    items.forEach {
      it.writeToParcel(parcel, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BreadcrumbComponent> = object : Parcelable.Creator<BreadcrumbComponent> {
      override fun createFromParcel(src: Parcel): BreadcrumbComponent {
        val items: MutableList<BreadcrumbItems> = mutableListOf()
        // The range reads the count once, before the first item. With a count of 2,
        // BreadcrumbItems.CREATOR is called twice.
        for(i in 0 until src.readInt()){
          // Items are written with writeToParcel and read with their own CREATOR, so no class name
          // is stored and every entry is read as BreadcrumbItems.
          items.add(BreadcrumbItems.CREATOR.createFromParcel(src))
        }
        return BreadcrumbComponent(items)
      }

      override fun newArray(size: Int): Array<BreadcrumbComponent?> {
        return arrayOfNulls(size)
      }
    }
  }
}
