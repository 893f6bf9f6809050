/*
 * Shows a camera preview on a SurfaceView and captures single frames, delivering a Bitmap or raw
 * frame bytes to the caller's callback on the main thread. onResume calls restartCamera, which
 * either restarts preview on the existing controller or checks CAMERA permission and builds a new
 * one. It then registers a SurfaceHolder.Callback that starts preview once the surface exists and
 * resizes the view to the preview's aspect ratio. Image decoding runs on a single-thread executor,
 * and results are posted back through mainHandler. The same handler carries the repeating
 * autofocus task and a two-second timeout that clears the in-progress flag.
 */
package com.bratavia.berbixverify.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import camera.CameraController
import app.valmeto.CameraFacing
import app.valmeto.CameraListener
import app.valmeto.CaptureFragment
import app.valmeto.V1CaptureFragment
import com.bratavia.berbixverify.datatypes.VideoConfiguration
import image.BitmapUtils
import com.bratavia.berbixverify.R
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CameraFragment : Fragment(), CaptureFragment {

    private var camera: CameraController? = null
    private var surfaceView: SurfaceView? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null

    private var cameraFacing = CameraFacing.BACK
    /**
     * Facing the current controller was built with; restartCamera compares it with cameraFacing to
     * choose between reusing and rebuilding the controller, and it stays null until the first
     * build.
     */
    private var lastCameraFacing: CameraFacing? = null
    private var videoConfiguration = VideoConfiguration()
    private var listener: CameraListener? = null
    /**
     * Upper bound for both width and height when decoding still-picture JPEGs.
     */
    private val maxImageSize = 4000
    /**
     * One worker thread, so decode tasks run one at a time in submission order; it is shut down
     * only in onDestroy, so it outlives view recreation.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by takePhoto and cleared by result delivery, by the two-second timeout or by
     * onDestroyView, so overlapping non-forced captures are dropped.
     */
    private val photoInProgress = AtomicBoolean()
    private val pendingCallbacks = AtomicInteger()
    private val permissionRequestCode = 2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    fun getCamera(): CameraController? {
        return camera
    }

    fun getCameraExecutor(): ExecutorService {
        return cameraExecutor
    }

    fun setCamera(camera: CameraController?) {
        this.camera = camera
    }

    fun setCameraFacing(cameraFacing: CameraFacing) {
        // With no controller yet, the new facing is just stored and used by the next
        // restartCamera.
        val shouldRestart = this.cameraFacing != cameraFacing && camera != null
        this.cameraFacing = cameraFacing
        if (shouldRestart) restartCamera()
    }

    fun setListener(listener: CameraListener?) {
        this.listener = listener
    }

    fun setVideoConfiguration(videoConfiguration: VideoConfiguration) {
        // When the facing is unchanged, restartCamera reuses the existing controller, so this
        // restart only restarts preview.
        val shouldRestart = this.videoConfiguration != videoConfiguration && camera != null
        this.videoConfiguration = videoConfiguration
        if (shouldRestart) restartCamera()
    }

    fun stopPreview() {
        camera?.stop()
    }

    override fun onDestroyView() {
        // Drops every pending main-thread task, including the autofocus loop, photo timeouts and
        // posted photo results, before the controller is released.
        mainHandler.removeCallbacksAndMessages(null)
        camera?.release()
        camera = null
        // Reset so that captures work again once a new view exists.
        photoInProgress.set(false)
        super.onDestroyView()
    }

    override fun onDestroy() {
        cameraExecutor.shutdown()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        restartCamera()
        scheduleAutoFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        surfaceView = view.findViewById(R.id.surface_view)
        // Tapping the preview requests a single focus pass on whatever controller is current at
        // tap time.
        surfaceView?.setOnClickListener { focusCamera(camera) }
    }

    override fun onCameraRestart() {
        restartCamera()
    }

    // Re-triggers auto focus every two seconds while the camera is in "auto" focus mode
    private fun scheduleAutoFocus() {
        val task = Runnable {
            // Re-posts before focusing, so the chain continues until removeCallbacksAndMessages
            // clears it; the camera field is read at run time, so the task follows controller
            // replacements.
            scheduleAutoFocus()
            val theCamera = camera
            if (theCamera != null && theCamera.focusMode() == "auto") focusCamera(theCamera)
        }

        mainHandler.postDelayed(task, 2000)
    }

    private fun focusCamera(camera: CameraController?) {
        if (camera == null) return

        try {
            // The focus result is ignored; a throw is logged and reported as a camera failure.
            camera.autoFocus { }
        } catch (ex: Exception) {
            Log.e(CameraFragment::class.java.simpleName, "Unable to focus camera", ex)
            listener?.onCameraFailure()
        }
    }

    private fun restartCamera() {
        // A detached fragment has no activity, so nothing happens.
        val activity = activity ?: return

        // The same facing with a live controller only restarts preview, even when the video
        // configuration has changed.
        if (lastCameraFacing == cameraFacing && camera != null) {
            startPreview()
            return
        }

        camera?.stop()
        camera?.release()

        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
            return
        }

        // The camera id is 1 only when the device has at least two cameras and the requested
        // facing is not BACK. For example, a single-camera device asked for FRONT gets id 0.
        val cameraCount = Camera.getNumberOfCameras()
        val isVideoCapture = parentFragment is V1CaptureFragment

        // A new controller is built under any parent; only a V1CaptureFragment parent enables
        // still pictures.
        camera = CameraController.Builder(activity)
            .setResolution(videoConfiguration.width, videoConfiguration.height)
            .setFrameRate(videoConfiguration.frameRate)
            .setCameraId(if (cameraCount >= 2 && cameraFacing != CameraFacing.BACK) 1 else 0)
            .setFocusMode("auto")
            .setCaptureEnabled(isVideoCapture)
            .build()

        focusCamera(camera)

        lastCameraFacing = cameraFacing

        // A callback is registered once per surface; if one is already registered, the surface
        // exists, so preview starts directly.
        if (surfaceCallback == null) {
            surfaceCallback = object : SurfaceHolder.Callback {
                // Limits the resize below to the first surfaceChanged after each surfaceCreated.
                var sizeApplied = false

                override fun surfaceCreated(holder: SurfaceHolder) {
                    startPreview()
                    sizeApplied = false
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    if (sizeApplied) return
                    sizeApplied = true

                    val surface = surfaceView ?: return
                    val size = camera?.previewSize() ?: return
                    // Scale the surface to cover the available area while keeping the preview's aspect ratio
                    val params = surface.layoutParams as FrameLayout.LayoutParams
                    // Example: a 1920x1080 preview gives 0.5625; a 1080x2340 surface has 2.1667 >
                    // 0.5625, so width = (2340/0.5625 + 0.5) = 4160 and height = 2340. A 2000x1000
                    // surface gives height 1125, width 2000 and topMargin (1000-1125)/2 = -62.
                    val previewAspect = size.height.toDouble() / size.width
                    if (height.toDouble() / width > previewAspect) {
                        params.width = (height / previewAspect + 0.5).toInt()
                        params.height = height
                    } else {
                        params.height = (width * previewAspect + 0.5).toInt()
                        params.width = width
                        params.topMargin = (height - params.height) / 2
                    }
                    // Horizontal centering comes from gravity; vertical centering comes only from
                    // the topMargin set in the second branch.
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                    surface.layoutParams = params
                    surface.requestLayout()
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // Stops autofocus, timeouts and pending results, because the controller is
                    // released with the surface.
                    mainHandler.removeCallbacksAndMessages(null)
                    camera?.release()
                    setCamera(null)
                    // Removing and clearing the callback makes the next restart register a fresh
                    // one on the new surface.
                    holder.removeCallback(this)
                    surfaceCallback = null
                }
            }
            surfaceView?.holder?.addCallback(surfaceCallback)
        } else {
            startPreview()
        }
    }

    private fun requestCameraPermission() {
        val context = activity ?: return
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                context, Manifest.permission.CAMERA
            )
        ) {
            // The result arrives in the host's permission callback with code 2; nothing here waits
            // for it.
            ActivityCompat.requestPermissions(context, permissions, permissionRequestCode)
        } else {
            // When a rationale should be shown, no request is made and a V1CaptureFragment parent
            // is told to stop capturing.
            if (parentFragment is V1CaptureFragment) (parentFragment as V1CaptureFragment).stopCapture()
        }
    }

    private fun startPreview() {
        val context = activity ?: return
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
        } else {
            val theCamera = camera
            // A missing controller or surface is reported, but execution continues; the safe calls
            // below simply skip starting preview.
            if (theCamera == null) listener?.onCameraFailure()
            val surface = surfaceView
            if (surface == null) listener?.onCameraFailure()
            try {
                theCamera?.startPreview(surface?.holder)
            } catch (ex: IOException) {
                // An IOException from starting preview is reported as onOtherEvent, not as a
                // camera failure.
                listener?.onOtherEvent()
            }
        }
    }

    fun takePhoto(
        force: Boolean = false,
        useTakePicture: Boolean = false,
        rawCopy: Boolean = false,
        callback: (Bitmap?, ByteArray?) -> Unit,
    ) {
        // compareAndSet claims the flag atomically; force bypasses it, so a forced call may run
        // alongside an earlier capture.
        if (!photoInProgress.compareAndSet(false, true) && !force) {
            return
        }

        // Clears the in-progress flag if the capture does not complete in time
        val finishPhoto = Runnable {
            photoInProgress.set(false)
        }
        // If no result arrives within two seconds, the flag is cleared so later calls are not
        // blocked; each delivery removes this timeout.
        mainHandler.postDelayed(finishPhoto, 2000)

        try {
            // The still-picture path needs both a V1CaptureFragment parent, which is also what
            // enabled capture on the controller, and useTakePicture; everything else reads the
            // next preview frame.
            if (parentFragment is V1CaptureFragment && useTakePicture) {
                camera?.takePicture(
                    { },
                    { bytes ->
                        cameraExecutor.execute {
                            // EXIF parsing and decoding run on the executor, keeping JPEG work off
                            // the main thread.
                            val exif = ExifInterface(ByteArrayInputStream(bytes))
                            // A missing tag (ORIENTATION_UNDEFINED) and any orientation other than
                            // the three rotations map to 0 degrees.
                            val rotation =
                                when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                                    else -> 0
                                }
                            val decoded = BitmapUtils.decodeJpeg(bytes, maxImageSize, maxImageSize)
                            // Rotates by the EXIF angle, so a ROTATE_90 photo comes back rotated
                            // 90 degrees.
                            val bitmap = BitmapUtils.rotate(decoded, rotation.toFloat())
                            mainHandler.post {
                                callback(bitmap, null)
                                photoInProgress.set(false)
                                pendingCallbacks.decrementAndGet()

                                mainHandler.removeCallbacks(finishPhoto)
                            }
                        }
                    },
                )
            } else {
                camera?.setPreviewCallback { bytes ->
                    cameraExecutor.execute {
                        // If the controller was released meanwhile, the frame is dropped without a
                        // callback and only the timeout clears the flag.
                        val theCamera = camera ?: return@execute
                        val bitmap =
                            if (rawCopy) null
                            else BitmapUtils.yuvToBitmap(bytes!!, theCamera.previewSize()!!, theCamera.rotation())
                        // The copy is taken before the array is handed back through
                        // addCallbackBuffer, so the caller gets its own bytes; with rawCopy the
                        // bitmap is null.
                        val rawCopyBytes = if (rawCopy) bytes?.copyOf() else null
                        theCamera.addCallbackBuffer(bytes)
                        mainHandler.post {
                            callback(bitmap, rawCopyBytes)
                            photoInProgress.set(false)
                            pendingCallbacks.decrementAndGet()

                            mainHandler.removeCallbacks(finishPhoto)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e(CameraFragment::class.java.simpleName, "Unable to take photo", ex)
            listener?.onCameraFailure()
        }
    }
}
