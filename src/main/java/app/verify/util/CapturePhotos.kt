package app.verify.util

import android.content.Context
import android.graphics.Bitmap
import com.google.mlkit.vision.barcode.common.Barcode
import com.bratavia.berbixverify.datatypes.Capture
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.ExtractorType
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.types.CaptureMethod
import image.BitmapUtils

/**
 * Methods to help collecting photos captured by
 * the user.
 */
abstract class CapturePhotos {
    companion object {

        /**
         * Build the captured photos from the full photo, the
         * capture definition, and an optional image
         * captured by a specific capture method.
         *
         * @param context Context
         * @param fullPhoto The full original photo
         * @param capture Capture schema
         * @param scannedImage Optional image scanned by a particular capture method
         * @param pdf417 Optional scanned barcode data
         * @param method Optional capture method that captured a particular photo
         * @param focusPercent Optional focal point for the overlay crop
         * @return the captured photos
         */
        fun buildPhotos(
            context: Context,
            fullPhoto: Bitmap,
            capture: Capture,
            scannedImage: Bitmap? = null,
            pdf417: Barcode? = null,
            method: CaptureMethod? = null,
            focusPercent: Double? = null
        ): CapturedPhotos {
            val photos = mutableListOf<CapturedPhoto>()
            // A null extractor list gives an empty CapturedPhotos. Each extractor adds at most one
            // photo, in extractor order.
            capture.extractors?.forEach { extractor ->
                when(extractor.type) {
                    ExtractorType.SCANNER -> {
                        var photoBytes: ByteArray? = null
                        var photoText: String? = null
                        // Only a pdf417_scanner source with a barcode result produces bytes. Every
                        // other scanner case leaves photoBytes null and adds no photo.
                        if ("pdf417_scanner" == extractor.source && pdf417 != null) {
                            // The bounding box is read against scannedImage when present, else
                            // fullPhoto. Width and height come from that same bitmap. A barcode
                            // result with a null bounding box throws here.
                            val scannedPhoto = BitmapUtils.cropToBound(
                                bmp = scannedImage ?: fullPhoto,
                                bound = pdf417.boundingBox!!,
                                previewWidth = scannedImage?.width ?: fullPhoto.width,
                                previewHeight = scannedImage?.height ?: fullPhoto.height,
                                maxPixels = extractor.pixels.toInt(),
                                equalize = extractor.transforms?.contains("quantize") == true
                            )
                            // A format starting with "png", such as "png" or "png8", is encoded as
                            // PNG. A null format or any other format is encoded as JPEG.
                            photoBytes = if (extractor.format?.startsWith("png") == true) {
                                BitmapUtils.toPngBytes(context, scannedPhoto)
                            } else {
                                BitmapUtils.toJpegBytes(context, scannedPhoto)
                            }
                            photoText = pdf417.rawValue
                        } else if ("document_scanner" == extractor.source) {

                        }
                        // A scanner photo requires a non-null extractor name. The other extractor
                        // types fall back to a default name.
                        photoBytes?.let { bytes ->
                            photos.add(
                                CapturedPhoto(
                                    photoFileName = extractor.name!!,
                                    photoByteArray = bytes,
                                    extractor = extractor,
                                    captureMethod = method,
                                    extra = photoText,
                                    mimeType = extractor.format
                                )
                            )
                        }
                    }
                    // The crop uses the capture window ratio, or 1.6 when it is absent, and is
                    // always JPEG-encoded whatever extractor.format says. A null method adds
                    // nothing.
                    ExtractorType.OVERLAY -> {
                        // only capture card outline if using the overlay or autocapture
                        if (method == CaptureMethod.BRATAVIA_OVERLAY || method == CaptureMethod.AUTOCAPTURE) {
                            photos.add(CapturedPhoto(
                                photoFileName = extractor.name ?: "card.jpg",
                                photoByteArray = BitmapUtils.toJpegBytes(
                                    context,
                                    BitmapUtils.cropAndScale(fullPhoto, aspectRatio(capture), focusPercent, extractor.pixels.toInt())
                                ),
                                captureMethod = method,
                                extractor = extractor,
                                mimeType = extractor.format
                            ))
                        }
                    }
                    else -> {
                        // Every other extractor type encodes the whole photo, scaled by
                        // extractor.pixels, as JPEG regardless of extractor.format.
                        photos.add(
                            CapturedPhoto(
                                photoFileName = extractor.name ?: "full.jpg",
                                photoByteArray = BitmapUtils.toJpegBytes(
                                    context,
                                    BitmapUtils.scaleDownToPixels(fullPhoto, extractor.pixels)
                                ),
                                captureMethod = method,
                                extractor = extractor,
                                mimeType = extractor.format
                            )
                        )
                    }
                }
            }
            return CapturedPhotos(photos)
        }

        /**
         * Returns page aspect ratio from a schema [Capture] if
         * available, or a default of 1.6.
         */
        fun aspectRatio(capture: Capture): Double {
            return (capture.window?.ratio ?: 1.6).toDouble()
        }

        /**
         * Find the capture that is captured by the specific
         * [CaptureAction] from a list of capture views, or else
         * the first one.
         */
        fun findCapture(captureAction: CaptureAction, captures: List<Capture>?): Capture? {
            // When zero or several captures carry the action's name, the first capture is
            // returned. A null or empty list returns null.
            return captures?.filter {
                it.name?.equals(captureAction.capture) == true
            }?.singleOrNull() ?: captures?.getOrNull(0)
        }

        /**
         * Find the capture views that are captured by the specific
         * [PickFileAction] from a list of capture views, or else
         * the first one.
         */
        fun findPickedCapture(pickFileAction: PickFileAction, captures: List<Capture>?): Capture? {
            // The same fallback applies here: no unique name match gives the first capture, and a
            // null or empty list gives null.
            return captures?.filter {
                it.name?.equals(pickFileAction.capture) == true
            }?.singleOrNull() ?: captures?.getOrNull(0)
        }
    }
}
