/*
 * Turns camera frames and JPEG bytes into bitmaps, rotates them, encodes bitmaps to JPEG or PNG
 * bytes, and crops and downscales them to a pixel budget. JPEG decoding reads the bounds first,
 * then decodes at a power-of-two sample size chosen from them. NV21 frames are compressed to an
 * in-memory JPEG, decoded, then rotated. cropCenter and cropToBound both hand their crop to
 * scaleDownToPixels, and cropToBound can then rewrite the result as quantized grayscale. The
 * object keeps no state between calls.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.annotation.WorkerThread
import exceptions.ImageIOException
import pixels.PixelUtils
import camera.ImageSize
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

object BitmapUtils {

   @WorkerThread
   fun decodeJpeg(jpegBytes: ByteArray,
                  reqWidth: Int,
                  reqHeight: Int): Bitmap {

      val options = BitmapFactory.Options().apply {
         inJustDecodeBounds = true
      }
      // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates no
      // pixels.
      BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, options)
      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
      // This must be cleared before the second decode, or that decode would also return no bitmap.
      options.inJustDecodeBounds = false
      return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, options)
   }

   @WorkerThread
   fun yuvToBitmap(
      bytes: ByteArray,
      size: ImageSize,
      rotation: Int
   ): Bitmap {
      val image = YuvImage(bytes, ImageFormat.NV21, size.width, size.height, null)
      val rect = Rect()
      rect.bottom = size.height
      rect.top = 0
      rect.left = 0
      rect.right = size.width
      val stream = ByteArrayOutputStream()
      // The whole frame is encoded at maximum quality because the intermediate JPEG is only a way
      // for BitmapFactory to read NV21 data.
      image.compressToJpeg(rect, 100, stream)
      val bs = stream.toByteArray()
      val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
      // The degree values 90, 180 and 270 and the codes 1, 2 and 3 are both accepted and map to
      // the same angles. Any other value, including 0, returns the decoded bitmap unrotated.
      return when (rotation) {
         1 -> rotate(bitmap, 90f)
         90 -> {
            rotate(bitmap, 90f)
         }
         180 -> {
            rotate(bitmap, 180f)
         }
         270, 3 -> {
            rotate(bitmap, 270f)
         }
         2 -> {
            rotate(bitmap, 180f)
         }
         else -> bitmap
      }
   }

   @WorkerThread
   fun toJpegBytes(context: Context, bmp: Bitmap): ByteArray {
      val stream = ByteArrayOutputStream()
      try {
         bmp.compress(Bitmap.CompressFormat.JPEG, 92, stream)
         stream.flush()
         stream.close()
      } catch (ignored: IOException) {
         throw ImageIOException("io exception saving to jpg bytes")
      }

      return stream.toByteArray()
   }

   @WorkerThread
   fun toPngBytes(context: Context, bmp: Bitmap): ByteArray {
      val stream = ByteArrayOutputStream()
      try {
         // PNG is lossless, so the quality argument is ignored.
         bmp.compress(Bitmap.CompressFormat.PNG, 0, stream)
         stream.flush()
         stream.close()
      } catch (ignored: IOException) {
         throw ImageIOException("io exception saving to png bytes")
      }

      return stream.toByteArray()
   }

   @WorkerThread
   fun rotate(source: Bitmap, degrees: Float): Bitmap {
      val matrix = Matrix()
      matrix.postRotate(degrees)
      // The result takes the rotated bounds, so a 640x480 source turned 90 degrees comes back
      // 480x640; filtering smooths non-right-angle rotations.
      return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
   }

   fun calculateInSampleSize(options: BitmapFactory.Options,
                             reqWidth: Int,
                             reqHeight: Int): Int {

      // Raw height and width of image.
      val height = options.outHeight
      val width = options.outWidth
      var inSampleSize = 1

      // Images already within the requested size keep a sample size of 1.
      if (height > reqHeight || width > reqWidth) {
         val halfHeight = height / 2
         val halfWidth = width / 2

         // Calculate the largest inSampleSize value that is a power of 2 and keeps both
         // height and width larger than the requested height and width.
         while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            // Example: a 4000x3000 image with a request of 1000x750 has halves of 2000x1500. The
            // size doubles to 2, then to 4 (500 is below 1000, so it stops), and the image decodes
            // at 1000x750.
            inSampleSize *= 2
         }
      }

      return inSampleSize
   }

   /**
    * Crops the center of [bmp] so that width / height equals [ratio]. When [aspectRatio] is given,
    * the crop width is the bitmap width scaled by 1 - (1 - aspectRatio / (bmp width / bmp height)) / 2.
    */
   fun cropCenter(
      bmp: Bitmap,
      ratio: Double,
      aspectRatio: Double?
   ): Bitmap {
      // Example: a 1600x900 bitmap with aspectRatio 1.0 gives width 0.5625 and scale 0.78125, so
      // cropWidth is 1250. With ratio 1.0, cropHeight 1250 is clamped to 900, making the crop
      // 900x900 at offset (350, 0).
      val scale = if (aspectRatio != null) {
         val height = 1.0
         val width = aspectRatio / (bmp.width.toFloat() / bmp.height)
         1 - (height-width)/2
      } else {
         1.0
      }

      var cropWidth = (bmp.width * scale).toInt()
      // An aspectRatio wider than the bitmap gives a scale above 1, so the width is capped here.
      if (cropWidth > bmp.width) {
         cropWidth = bmp.width
      }

      // Height follows the ratio from the width. When it is clamped to the bitmap height, the
      // width follows the ratio from the height instead.
      var cropHeight = (cropWidth / ratio).toInt()
      if (cropHeight > bmp.height) {
         cropHeight = bmp.height
         cropWidth = (cropHeight * ratio).toInt()
      }

      val xOffset = (bmp.width - cropWidth) / 2
      val yOffset = (bmp.height - cropHeight) / 2

      return Bitmap.createBitmap(bmp, xOffset, yOffset, cropWidth, cropHeight)
   }

   fun cropAndScale(
      bmp: Bitmap,
      ratio: Double,
      aspectRatio: Double?,
      maxPixels: Int
   ): Bitmap {
      return scaleDownToPixels(cropCenter(bmp, ratio, aspectRatio), maxPixels)
   }

   fun cropToBound(
      bmp: Bitmap,
      bound: Rect,
      previewWidth: Int,
      previewHeight: Int,
      maxPixels: Int,
      equalize: Boolean
   ): Bitmap {

      // These factors map the bound from preview coordinates to bitmap coordinates.
      val xMaxScale = bmp.width.toDouble() / previewWidth
      val yMaxScale = bmp.height.toDouble() / previewHeight

      // expand the crop by 20% of the bound's size on each side
      val xPcntToExpand = .2
      val yPcntToExpand = .2

      val x = bound.left * xMaxScale
      val y = bound.top * yMaxScale
      val width = bound.width() * xMaxScale
      val height = bound.height() * yMaxScale

      val xPaddingLength = width * xPcntToExpand
      // Left moves out by 20% of the scaled width and right ends at 120% of it, so each side grows
      // by 20%, clamped to the bitmap. Example: preview 500 wide, bitmap 1000, bound left 100
      // width 50 gives x 200, width 100, left 180, right 320.
      val left = max(0, PixelUtils.toPixelIndex(x - xPaddingLength))
      val right = min(bmp.width, PixelUtils.toPixelIndex(x + width * (1 + xPcntToExpand)))

      val yPaddingLength = height * yPcntToExpand
      val top = max(0, PixelUtils.toPixelIndex(y - yPaddingLength))
      val bottom = min(bmp.height, PixelUtils.toPixelIndex(y + height * (1 + yPcntToExpand)))

      val cropped = Bitmap.createBitmap(bmp, left, top, right - left, bottom - top)
      val scaled = scaleDownToPixels(cropped, maxPixels)
      return if (equalize) {
         // This rewrites the pixels of scaled itself, and that same bitmap is returned.
         normalizeGrayscale(scaled)
         scaled
      } else {
         scaled
      }
   }

   fun scaleDownToPixels(bmp: Bitmap, maxPixels: Long): Bitmap {
      // The budget is converted to Int and passed to the Int overload.
      return scaleDownToPixels(bmp, maxPixels.toInt())
   }

   fun scaleDownToPixels(bmp: Bitmap, maxPixels: Int): Bitmap {
      // sf is a linear factor, so dividing both sides by it meets the pixel budget. Example:
      // 4000x3000 with maxPixels 3000000 gives sf 2 and a 2000x1500 result.
      val sf =
         Math.sqrt((bmp.width * bmp.height).toDouble() / maxPixels)

      if (sf < 1) {
         // A bitmap already under the budget is returned as the same object, never enlarged.
         return bmp
      }

      return Bitmap.createScaledBitmap(
         bmp,
         (bmp.width / sf).toInt(),
         (bmp.height / sf).toInt(),
         false
      )
   }

   /**
    * Turns the bitmap into grayscale in place, stretching its brightness range
    * and quantizing it to 16 levels.
    */
   fun normalizeGrayscale(bmp: Bitmap) {
      val bitsPerColor = 4
      val colors = 2.0.pow(bitsPerColor).toInt()

      val allpixels = IntArray(bmp.height * bmp.width)
      bmp.getPixels(allpixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)

      // min and max start at opposite ends of 0..255 so the first pixel sets both.
      var min = 255
      var max = 0

      for (i in 0 until bmp.height) {
         for (j in 0 until bmp.width) {
            val index = bmp.width * i + j
            // average of the red, green and blue channels
            var pixVal = (allpixels[index] shr 16 and 0xFF) + (allpixels[index] shr 8 and 0xFF) + (allpixels[index] shr 0 and 0xFF)
            pixVal /= 3

            if (pixVal > max) {
               max = pixVal
            }
            if (pixVal < min) {
               min = pixVal
            }
         }
      }
      // Example: min 0 and max 255 give range 16, so 255 maps to level 15 and then to 240. Output
      // values are multiples of colors, from 0 to 240.
      val range = (max - min)/colors + 1  // +1 to be sure not to have 16 for 0xff

      for (i in 0 until bmp.height) {
         for (j in 0 until bmp.width) {
            val index = bmp.width * i + j
            var pixVal = (allpixels[index] shr 16 and 0xFF) + (allpixels[index] shr 8 and 0xFF) + (allpixels[index] shr 0 and 0xFF)
            pixVal /= 3

            pixVal = (((pixVal - min) / range) * colors)

            // Every pixel is written fully opaque with equal channels, so the source alpha is
            // discarded.
            allpixels[index] = (0xFF shl 24) or
                (pixVal shl 16) or
                (pixVal shl 8) or pixVal
         }
      }

      bmp.setPixels(allpixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
   }
}
