package camera

import android.app.Activity
import android.graphics.ImageFormat
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import java.io.IOException
import kotlin.math.abs

/** A width and height in pixels. */
data class ImageSize(val width: Int, val height: Int)

/**
 * Drives one android.hardware.Camera for the capture screen; [Builder.build] gives null for a camera
 * that cannot be opened, which the callers report as a camera failure.
 */
@Suppress("DEPRECATION")
class CameraController private constructor(
    private val camera: Camera,
    private val frameRotation: Int
) {
    /** The frame callback waiting for the next frame; each one is handed a single frame. */
    @Volatile
    private var frameCallback: ((ByteArray?) -> Unit)? = null
    private var buffersAdded = false

    @Throws(IOException::class)
    fun startPreview(holder: SurfaceHolder?) {
        camera.setPreviewDisplay(holder)
        camera.startPreview()
    }

    fun stop() {
        camera.stopPreview()
    }

    fun release() {
        camera.setPreviewCallbackWithBuffer(null)
        camera.release()
    }

    fun focusMode(): String? = camera.parameters.focusMode

    fun autoFocus(callback: (Boolean) -> Unit) {
        camera.autoFocus { success, _ -> callback(success) }
    }

    fun previewSize(): ImageSize? = camera.parameters?.previewSize?.let { ImageSize(it.width, it.height) }

    fun pictureSize(): ImageSize? = camera.parameters?.pictureSize?.let { ImageSize(it.width, it.height) }

    /** Quarter turns clockwise that make a frame upright on this display. */
    fun rotation(): Int = frameRotation / 90

    /** Takes a picture; [jpeg] gets its bytes, and the preview goes on afterwards. */
    fun takePicture(shutter: () -> Unit, jpeg: (ByteArray) -> Unit) {
        camera.takePicture({ shutter() }, null) { data, cam ->
            cam.startPreview()
            jpeg(data ?: ByteArray(0))
        }
    }

    /**
     * Hands the next preview frame to [callback]. Frames arrive in reusable buffers: the receiver
     * gives each one back with [addCallbackBuffer].
     */
    fun setPreviewCallback(callback: (ByteArray?) -> Unit) {
        frameCallback = callback
        if (!buffersAdded) {
            buffersAdded = true
            val size = camera.parameters.previewSize
            val bytes = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8
            repeat(2) { camera.addCallbackBuffer(ByteArray(bytes)) }
        }
        camera.setPreviewCallbackWithBuffer { data, cam ->
            val waiting = frameCallback
            frameCallback = null
            if (waiting != null) waiting(data) else cam.addCallbackBuffer(data)
        }
    }

    fun addCallbackBuffer(bytes: ByteArray?) {
        camera.addCallbackBuffer(bytes)
    }

    class Builder(private val activity: Activity) {
        private var width = 1920
        private var height = 1080
        private var frameRate = 30
        private var cameraId = 0
        private var focusMode: String? = null
        private var captureEnabled = false

        fun setResolution(width: Int, height: Int) = apply { this.width = width; this.height = height }
        fun setFrameRate(frameRate: Int) = apply { this.frameRate = frameRate }
        fun setCameraId(cameraId: Int) = apply { this.cameraId = cameraId }
        fun setFocusMode(focusMode: String) = apply { this.focusMode = focusMode }
        /** Whether full pictures are taken too, so the largest picture size is chosen. */
        fun setCaptureEnabled(captureEnabled: Boolean) = apply { this.captureEnabled = captureEnabled }

        fun build(): CameraController? {
            val camera = try {
                Camera.open(cameraId)
            } catch (e: RuntimeException) {
                Log.e("CameraController", "Unable to open camera $cameraId", e)
                null
            } ?: return null
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val degrees = displayDegrees()
            camera.setDisplayOrientation(displayOrientation(info, degrees))

            val params = camera.parameters
            params.supportedPreviewSizes?.minByOrNull { abs(it.width - width) + abs(it.height - height) }
                ?.let { params.setPreviewSize(it.width, it.height) }
            if (captureEnabled) {
                params.supportedPictureSizes?.maxByOrNull { it.width.toLong() * it.height }
                    ?.let { params.setPictureSize(it.width, it.height) }
            }
            val fps = frameRate * 1000
            params.supportedPreviewFpsRange
                ?.filter { it[0] <= fps && fps <= it[1] }
                ?.minByOrNull { it[1] - it[0] }
                ?.let { params.setPreviewFpsRange(it[0], it[1]) }
            if (focusMode != null && params.supportedFocusModes?.contains(focusMode) == true) {
                params.focusMode = focusMode
            }
            params.previewFormat = ImageFormat.NV21
            camera.parameters = params
            return CameraController(camera, frameRotation(info, degrees))
        }

        private fun displayDegrees(): Int = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        /** The preview's orientation: the front camera's preview is mirrored, so it turns the other way. */
        private fun displayOrientation(info: Camera.CameraInfo, degrees: Int): Int =
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (360 - frameRotation(info, degrees)) % 360
            } else {
                frameRotation(info, degrees)
            }

        /** Degrees clockwise that turn the camera's own (unmirrored) frames upright. */
        private fun frameRotation(info: Camera.CameraInfo, degrees: Int): Int =
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (info.orientation + degrees) % 360
            } else {
                (info.orientation - degrees + 360) % 360
            }
    }
}
