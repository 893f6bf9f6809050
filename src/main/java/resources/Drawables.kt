/*
 * Maps icon names to Android drawable resource ids, one field per icon. A view passes the chosen
 * id to its image-loading calls.
 */
package resources

import com.bratavia.berbixverify.R

/** The drawable of each Icon. */
object Drawables {
    /**
     * Each value is an int id from the generated R class, read when the object is first touched. A
     * wrong or removed drawable name fails at build time, not at runtime. New icons need a
     * matching ic_ drawable resource.
     */
    val backOfLicense: Int = R.drawable.ic_back_of_license
    val backPdf417Barcode: Int = R.drawable.ic_back_pdf417_barcode
    val barcode: Int = R.drawable.ic_barcode
    val camera: Int = R.drawable.ic_camera
    val cellPhone: Int = R.drawable.ic_cell_phone
    val checkSolid: Int = R.drawable.ic_check_solid
    val checkmarkFancy: Int = R.drawable.ic_checkmark_fancy
    val circledUser: Int = R.drawable.ic_circled_user
    val computer: Int = R.drawable.ic_computer
    val envelope: Int = R.drawable.ic_envelope
    val error: Int = R.drawable.ic_error
    val google: Int = R.drawable.ic_google
    val identificationDocumentsVertical: Int = R.drawable.ic_identification_documents_vertical
    val identificationDocuments: Int = R.drawable.ic_identification_documents
    val info: Int = R.drawable.ic_info
    val lock: Int = R.drawable.ic_lock
    val logo: Int = R.drawable.ic_logo
    val lookForwardSmall: Int = R.drawable.ic_look_forward_small
    val lookLeftSmall: Int = R.drawable.ic_look_left_small
    val lookRightSmall: Int = R.drawable.ic_look_right_small
    val passport: Int = R.drawable.ic_passport
    val phoneSolid: Int = R.drawable.ic_phone_solid
    val phoneVibrate: Int = R.drawable.ic_phone_vibrate
    val phone: Int = R.drawable.ic_phone
    val refreshBarcode: Int = R.drawable.ic_refresh_barcode
    val refresh: Int = R.drawable.ic_refresh
    val upload: Int = R.drawable.ic_upload
    val warningShield: Int = R.drawable.ic_warning_shield
}
