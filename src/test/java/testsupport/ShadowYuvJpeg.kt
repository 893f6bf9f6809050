/*
 * Gives Robolectric tests a YuvImage.compressToJpeg that works: the shadow turns the image's bytes
 * into opaque ARGB pixels, crops them to the requested rectangle and writes them as JPEG,
 * returning what Bitmap.compress returns.
 */
package testsupport

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.YuvImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

/**
 * The device's NV21-to-JPEG encoder, which Robolectric lacks (its YuvImage.compressToJpeg fails):
 * converts the frame's pixels and encodes them with Bitmap.compress.
 */
@Implements(YuvImage::class)
class ShadowYuvJpeg {
    @RealObject
    private lateinit var real: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        val w = real.width
        val h = real.height
        val data = real.yuvData
        val pixels = IntArray(w * h) { i ->
            val x = i % w
            val y = i / w
            val luma = data[i].toInt() and 0xFF
            // Chroma follows the w*h luma bytes as V,U pairs, with one chroma row for every two
            // image rows; masking x to even picks the pair, so w=4 and pixel (3,1) give 8+0+2=10.
            val uv = w * h + (y / 2) * w + (x and 1.inv())
            val v = (data[uv].toInt() and 0xFF) - 128
            val u = (data[uv + 1].toInt() and 0xFF) - 128
            // Truncates toward zero, then limits each channel to 0..255.
            fun clamp(c: Double) = c.toInt().coerceIn(0, 255)
            (0xFF shl 24) or (clamp(luma + 1.402 * v) shl 16) or
                (clamp(luma - 0.344 * u - 0.714 * v) shl 8) or clamp(luma + 1.772 * u)
        }
        val bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        val cropped = Bitmap.createBitmap(bitmap, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
        return cropped.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
