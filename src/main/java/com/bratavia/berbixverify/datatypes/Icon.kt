/*
 * Lists the icons a JSON payload can name, pairing each with a drawable from Drawables and a
 * keepOriginalColor flag that is true only for BACK_PDF417_BARCODE, GOOGLE and LOGO. Moshi maps
 * the snake_case wire strings through the @Json names, but parceling uses the Kotlin constant
 * name, so the two forms differ.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import resources.Drawables

@JsonClass(generateAdapter = false)
enum class Icon(
  val drawable: Int?,
  val keepOriginalColor: Boolean = false
) : Parcelable {
  @Json(name = "back_of_license") BACK_OF_LICENSE(Drawables.backOfLicense),
  @Json(name = "back_pdf417_barcode") BACK_PDF417_BARCODE(Drawables.backPdf417Barcode, true),
  @Json(name = "barcode") BARCODE(Drawables.barcode),
  @Json(name = "camera") CAMERA(Drawables.camera),
  @Json(name = "cell_phone") CELL_PHONE(Drawables.cellPhone),
  @Json(name = "check_solid") CHECK_SOLID(Drawables.checkSolid),
  @Json(name = "checkmark_fancy") CHECKMARK_FANCY(Drawables.checkmarkFancy),
  @Json(name = "circled_user") CIRCLED_USER(Drawables.circledUser),
  @Json(name = "computer") COMPUTER(Drawables.computer),
  @Json(name = "envelope") ENVELOPE(Drawables.envelope),
  @Json(name = "error") ERROR(Drawables.error),
  @Json(name = "google") GOOGLE(Drawables.google, true),
  @Json(name = "identification_documents_vertical") IDENTIFICATION_DOCUMENTS_VERTICAL(Drawables.identificationDocumentsVertical),
  @Json(name = "identification_documents") IDENTIFICATION_DOCUMENTS(Drawables.identificationDocuments),
  @Json(name = "info") INFO(Drawables.info),
  @Json(name = "lock") LOCK(Drawables.lock),
  @Json(name = "logo") LOGO(Drawables.logo, true),
  @Json(name = "look_forward_small") LOOK_FORWARD_SMALL(Drawables.lookForwardSmall),
  @Json(name = "look_left_small") LOOK_LEFT_SMALL(Drawables.lookLeftSmall),
  @Json(name = "look_right_small") LOOK_RIGHT_SMALL(Drawables.lookRightSmall),
  @Json(name = "passport") PASSPORT(Drawables.passport),
  @Json(name = "phone_solid") PHONE_SOLID(Drawables.phoneSolid),
  @Json(name = "phone_vibrate") PHONE_VIBRATE(Drawables.phoneVibrate),
  @Json(name = "phone") PHONE(Drawables.phone),
  @Json(name = "refresh_barcode") REFRESH_BARCODE(Drawables.refreshBarcode),
  @Json(name = "refresh") REFRESH(Drawables.refresh),
  @Json(name = "upload") UPLOAD(Drawables.upload),
  @Json(name = "warning_shield") WARNING_SHIELD(Drawables.warningShield),
  /**
   * UNKNOWN reuses the error drawable, so it shows the same image as ERROR.
   */
  @Json(name = "unknown") UNKNOWN(Drawables.error),
  ;

  override fun describeContents() = 0
  /**
   * Only the constant name is written, for example "BACK_OF_LICENSE" rather than back_of_license,
   * and CREATOR turns it back with valueOf, so renaming a constant changes the parceled form.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Icon> {
      // The !! throws if the parcel holds a null string, and valueOf throws
      // IllegalArgumentException for a name that matches no constant.
      override fun createFromParcel(input: Parcel) = valueOf(input.readString()!!)
      override fun newArray(size: Int) = Array<Icon?>(size) { null }
    }
  }
}
