/*
 * Runs one step of a camera capture flow. It binds the step's instruction, button, theme and
 * window overlay to the layout, then either waits for a manual button press or runs a repeating
 * auto-scan loop. That loop sends preview frames to an ML Kit PDF417 barcode scanner or face
 * detector. All timed work is posted to one main-looper Handler: the scan loop, the fallback
 * timers that reveal the button, and the repeating hint toasts. Lifecycle callbacks and
 * startCapture clear that Handler and start the scan again. Frame analysis and photo building run
 * on a single-thread executor, and results are posted back to the main thread for the action
 * handler, while two latches keep a manual photo and frame scans from overlapping.
 */
package app.valmeto

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.verify.util.BooleanFlag
import app.verify.util.CapturePhotos
import app.verify.util.IconUtils
import app.verify.util.ThemeColors
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.CameraDirection
import com.bratavia.berbixverify.datatypes.Capture
import com.bratavia.berbixverify.datatypes.FaceOverlay
import com.bratavia.berbixverify.datatypes.Icon
import com.bratavia.berbixverify.datatypes.IconOverlay
import com.bratavia.berbixverify.datatypes.ImageOverlay
import com.bratavia.berbixverify.datatypes.OverlayFaceDirection
import com.bratavia.berbixverify.datatypes.OverlayType
import com.bratavia.berbixverify.datatypes.ScanType
import com.bratavia.berbixverify.datatypes.Scanner
import com.bratavia.berbixverify.datatypes.ScannerOverlay
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.datatypes.Window
import com.bratavia.berbixverify.datatypes.WindowStyle
import com.bratavia.berbixverify.fragments.CameraFragment
import com.bratavia.berbixverify.types.CaptureMethod
import com.bratavia.berbixverify.views.WindowOverlayView
import camera.ImageSize
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import errors.CameraEventError
import errors.CameraFailureError
import image.BitmapUtils
import session.http.Event
import com.bratavia.berbixverify.R
import verify.ActionHandler
import verify.V1Manager
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min

/**
 * Also acts as the embedded camera fragment's listener, turning camera failures and restarts into
 * calls on the action handler.
 */
class V1CaptureFragment : ExitHandlerFragment(), CaptureFragment, CameraListener {
    /**
     * States for face-scan feedback. detectFace and the timeout timers write them, and
     * showFaceFeedback maps each one to a toast message. UNKNOWN means that neither a rejection
     * nor a timeout has been recorded since the face scan began.
     */
    enum class CaptureState {
        UNKNOWN,
        AUTO_CAPTURE_TIMEOUT_FAILURE,
        NO_FACE,
        TOO_MANY_FACES,
        DIRECT_TURNED,
        OUT_OF_CIRCLE,
        SWITCH_DIRECTION,
        TURN_LESS,
        TURN_MORE,
        TILTED
    }

    /**
     * Read from the "capture" fragment argument in both onAttach and onCreate, and replaced by
     * startCapture. The !! there throws if the argument is missing.
     */
    private lateinit var capture: Capture
    /**
     * Assigned only when the host activity is the expected activity type and returns a manager.
     * Because it is lateinit, any use before then throws.
     */
    private lateinit var v1Manager: ActionHandler

    private var captureButton: Button? = null
    var progressBar: ProgressBar? = null
        private set
    private var instructionView: TextView? = null
    private var overlayImage: ImageView? = null
    private var windowOverlay: WindowOverlayView? = null

    private var cameraFragment: CameraFragment? = null
    /**
     * Created in onViewCreated. Until then every handler?. post in this class is skipped, so a
     * scan started from onAttach schedules no timers, frames or toasts.
     */
    private var handler: Handler? = null
    private var faceDetector: FaceDetector? = null

    @Volatile
    private var captureState: CaptureState = CaptureState.UNKNOWN
    private var barcodeScanner: BarcodeScanner? = null
    /**
     * Set on the executor as soon as the barcode scanner returns any result, even an empty list.
     * The fallback timer in startBarcodeScan checks it.
     */
    @Volatile
    private var barcodeDetected: Boolean = false

    /**
     * Only these scan types may hide the capture button. For any other type the scanner's
     * hideButton flag is ignored.
     */
    private val supportedScanTypes = arrayListOf(ScanType.PDF_417, ScanType.FACE)

    /**
     * Serves both as the Tasks.await limit for one frame and as the delay of the safety message
     * that releases frameLatch.
     */
    private val captureTimeoutMs: Long = 10000
    private val scanTimeoutMs: Long = 5000
    /**
     * Gives 6 s between repeated face and barcode hint toasts. focusDelayMs gives 12 s between
     * document focus hints.
     */
    private val messageDelayMs: Long = 3000 * 2
    private val focusDelayMs: Long = 3000 * 4

    /**
     * Makes runScanTask log the preview and picture sizes once per fragment instance. It is never
     * reset, so later scans do not log again.
     */
    private var previewLogged: Boolean = false

    // Message codes of the delayed latch-release messages
    private val stillMessageWhat: Int = 2
    private val frameMessageWhat: Int = 3

    /**
     * Has a single thread, so frame analysis and photo building run one job at a time, off the
     * main thread.
     */
    val scanExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Held while a manual photo is in flight. runScanTask skips every tick while it is held, so
     * auto-scan never competes with a button capture.
     */
    private val photoLatch = BooleanFlag()
    /**
     * Held while one preview frame is being analysed, so the repeating scan ticks do not pile
     * several frames onto the executor.
     */
    private val frameLatch = BooleanFlag()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        capture = arguments?.getParcelable<Capture>("capture")!!

        if (activity is BrataviaActivity) {
            (activity as BrataviaActivity).getV1Manager()?.let { v1Manager = it }
        }

        // The handler does not exist yet on first attach, so this clear and the scan start mostly
        // reset flags and create the detector client. onResume runs the same sequence again once
        // the Handler exists.
        handler?.removeCallbacksAndMessages(null)
        startScanForCapture()
        photoLatch.release()
        frameLatch.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        capture = arguments?.getParcelable<Capture>("capture")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Repeats the manager lookup from onAttach, so v1Manager is set before onViewCreated calls
        // bindCaptureUi.
        if (activity is BrataviaActivity) {
            (activity as BrataviaActivity).getV1Manager()?.let { v1Manager = it }

        }
        return inflater.inflate(R.layout.fragment_v1_capture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the layout's camera_fragment child is not a CameraFragment.
        // Registering the listener routes camera failures and restarts to this class.
        cameraFragment = childFragmentManager.findFragmentById(R.id.camera_fragment) as CameraFragment
        cameraFragment!!.setListener(this)

        instructionView = view.findViewById(R.id.instruction_text)
        captureButton = view.findViewById(R.id.capture_button)
        progressBar = view.findViewById(R.id.progress_bar)
        overlayImage = view.findViewById(R.id.overlay_image)
        windowOverlay = view.findViewById(R.id.window_overlay)

        // Must exist before bindCaptureUi and before onResume's startScanForCapture, because every
        // timer, loop and result post goes through it.
        handler = Handler(Looper.getMainLooper())

        bindCaptureUi()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the Handler also drops any pending latch-release messages, so both latches are
        // released explicitly. Otherwise a latch taken before the clear would stay held and block
        // the new scan loop and the button.
        handler?.removeCallbacksAndMessages(null)
        startScanForCapture()
        photoLatch.release()
        frameLatch.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the camera preview once the fragment itself is destroyed, not when only its view
        // goes away.
        cameraFragment?.stopPreview()
    }

    override fun onPause() {
        super.onPause()
        // Stops the scan loop, the hint toasts and every timeout while the fragment is not in the
        // foreground. onResume restarts them from the first scanner.
        handler?.removeCallbacksAndMessages(null)
        photoLatch.release()
        frameLatch.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The views are about to be released, so no posted runnable may run afterwards and touch
        // them.
        handler?.removeCallbacksAndMessages(null)
        photoLatch.release()
        frameLatch.release()
    }

    /**
     * Switches this fragment to a new capture step in place. Capture and manager are replaced
     * first because bindCaptureUi and startScanForCapture both read them. The view must already
     * exist, since bindCaptureUi dereferences captureButton with !!.
     */
    fun startCapture(capture: Capture, v1Manager: V1Manager) {
        this.capture = capture
        this.v1Manager = v1Manager

        photoLatch.release()
        frameLatch.release()
        bindCaptureUi()
        // Runs after rebinding so the old step's timers, scan loop and toasts are all cancelled
        // before the new step's are posted.
        handler?.removeCallbacksAndMessages(null)
        startScanForCapture()
    }

    override fun onCameraFailure() {
        v1Manager.handleError(CameraFailureError)
    }

    /**
     * After the camera restarts, the facing and video configuration of the current capture are
     * applied again.
     */
    override fun onCameraRestart() {
        cameraFragment?.onCameraRestart()
        applyCameraDirection(capture)
    }

    override fun onOtherEvent() {
        v1Manager.handleError(CameraEventError)
    }

    fun stopCapture() {
        v1Manager.retry()
    }

    /**
     * For example, a 1920×1080 size gives pixels 2073600, width 1920 and height 1080.
     */
    private fun sizeToJson(size: ImageSize): JSONObject {
        val json = JSONObject()
        json.put("pixels", size.width * size.height)
        json.put("width", size.width)
        json.put("height", size.height)
        return json
    }

    /**
     * Manual capture path. It takes a full photo, builds the capture photos on the executor, and
     * hands them to the manager together with the button's target action.
     */
    private fun takePhoto(nextAction: Action?) {
        // A second tap while a photo is still in flight returns here without doing anything.
        if (!photoLatch.tryAcquire()) {
            return
        }
        // Fallback: if the photo callback never arrives, this message frees the latch after 2 s.
        // It is tagged with stillMessageWhat so the success path can cancel it.
        handler?.sendMessageDelayed(Message.obtain(handler) { photoLatch.release() }.apply {
            this.what = stillMessageWhat
        }, 2 * 1000)
        // If the fragment is detached, this returns with the latch still held until that 2 s
        // message fires.
        val activity = activity ?: return
        cameraFragment?.takePhoto(force = true) { image, _ ->
            scanExecutor.execute {
                // focusPercent is preview height divided by width, for example 1080/1920 = 0.5625.
                // With no preview size it becomes 0/1 = 0.0.
                val photos = CapturePhotos.buildPhotos(
                    context = activity,
                    fullPhoto = image!!,
                    capture = capture,
                    method = CaptureMethod.BRATAVIA_OVERLAY,
                    focusPercent = (cameraFragment?.getCamera()?.previewSize()?.height ?: 0).toDouble() /
                        (cameraFragment?.getCamera()?.previewSize()?.width ?: 1)
                )
                // Posted so the manager is called on the main thread. Releasing the latch and
                // removing its message here ends the in-flight state at once.
                handler?.post {
                    v1Manager.onCapture(nextAction, photos)
                    photoLatch.release()
                    handler?.removeMessages(this.stillMessageWhat)
                }
            }
        }
    }

    /**
     * Analyses one preview frame. It takes a raw NV21 copy, runs it through the PDF417 scanner on
     * the executor, and turns the first barcode with an accepted value type into a capture.
     * completion runs when nothing matches, when an exception is caught, or when there is no
     * scanner, which lets runScanTask free frameLatch early.
     */
    private fun decodeBarcode(scanner: Scanner, completion: () -> Unit) {
        cameraFragment?.takePhoto(
            rawCopy = true
        ) { _, raw ->
            val captureLocal = capture
            scanExecutor.execute {
                val previewSize =
                    cameraFragment?.getCamera()?.previewSize()
                // The camera's rotation value is multiplied by 90 and passed as degrees; for
                // example, 1 becomes 90. A missing preview size passes 0 for both dimensions.
                val task = barcodeScanner?.process(
                    InputImage.fromByteArray(
                        raw!!,
                        previewSize?.width ?: 0,
                        previewSize?.height ?: 0,
                        (cameraFragment?.getCamera()?.rotation() ?: 0) * 90,
                        ImageFormat.NV21
                    )
                )
                if (task != null) {
                    try {
                        // Blocks the executor thread until a result arrives or 10 s pass. A
                        // timeout or task failure throws into the catch below, which logs it and
                        // falls through to completion.
                        val barcodes = Tasks.await(task, captureTimeoutMs, TimeUnit.MILLISECONDS)
                        // Any returned list counts as a result, so the fallback in
                        // startBarcodeScan will not reveal the button even when no barcode
                        // matched.
                        barcodeDetected = true
                        if (barcodes.isNotEmpty()) {
                            barcodes
                                .asSequence()
                                // only these barcode value types lead to a capture
                                .filter { barcode ->
                                    barcode.valueType == Barcode.TYPE_TEXT || barcode.valueType == Barcode.TYPE_DRIVER_LICENSE ||
                                        barcode.valueType == 2048
                                }
                                .forEach { barcode ->
                                    val bitmap =
                                        BitmapUtils.yuvToBitmap(
                                            raw,
                                            previewSize!!,
                                            cameraFragment?.getCamera()?.rotation() ?: 0
                                        )
                                    // Autocapture photos carry the decoded barcode along with the
                                    // frame converted to a bitmap. If the fragment is detached,
                                    // requireActivity throws, and the catch below handles it.
                                    val photos = CapturePhotos.buildPhotos(
                                        context = requireActivity(),
                                        fullPhoto = bitmap,
                                        capture = captureLocal,
                                        scannedImage = null,
                                        pdf417 = barcode,
                                        method = CaptureMethod.AUTOCAPTURE
                                    )
                                    handler?.post {
                                        v1Manager.onCapture(scanner.detect, photos)
                                    }
                                    // Only the first matching barcode is used. Returning here
                                    // skips completion(), so frameLatch stays held until its 10 s
                                    // release message fires and no frames are scanned meanwhile.
                                    return@execute
                                }
                        }
                    } catch (e: Exception) {
                        Log.w("V1CaptureFragment", "Error scanning barcode", e)
                    }
                } else {
                    Log.w("V1CaptureFragment", "null task and scanner")
                }
                completion()
            }
        }
    }

    /**
     * Uses the same frame pipeline as decodeBarcode, but with the face detector. Exactly one face
     * must pass a roll check and a yaw check chosen by scanner name. Each rejection records a
     * CaptureState that showFaceFeedback later turns into a toast.
     */
    private fun detectFace(scanner: Scanner, completion: () -> Unit) {
        cameraFragment?.takePhoto(
            rawCopy = true
        ) { _, raw ->
            val captureLocal = capture
            scanExecutor.execute {
                val previewSize = cameraFragment?.getCamera()?.previewSize()
                val task = faceDetector?.process(
                    InputImage.fromByteArray(
                        raw!!,
                        previewSize?.width ?: 0,
                        previewSize?.height ?: 0,
                        (cameraFragment?.getCamera()?.rotation() ?: 0) * 90,
                        ImageFormat.NV21
                    )
                )
                if (task != null) {
                    try {
                        val faces = Tasks.await(task, captureTimeoutMs, TimeUnit.MILLISECONDS)
                        // Zero faces or several faces set NO_FACE or TOO_MANY_FACES and fall
                        // through to completion, so the next tick scans again.
                        if (faces.isEmpty()) {
                            captureState = CaptureState.NO_FACE
                        } else if (faces.size > 1) {
                            captureState = CaptureState.TOO_MANY_FACES
                        } else {
                            val face = faces[0]
                            // A roll of more than 30° either way rejects the frame before yaw is
                            // checked; for example, Z = -35 gives TILTED.
                            if (abs(face.headEulerAngleZ) > 30) {
                                captureState = CaptureState.TILTED
                            } else {
                                val yAngle = face.headEulerAngleY
                                // Scanner names other than the three below are never approved and
                                // leave the state unchanged, so for them nothing is captured
                                // automatically.
                                val approved: Boolean = when (scanner.name) {
                                    "face_direct" -> {
                                        // face_direct needs yaw strictly between -10 and 10. For
                                        // example, 8 is approved and 12 gives DIRECT_TURNED.
                                        if (abs(yAngle) < 10) {
                                            true
                                        } else {
                                            captureState = CaptureState.DIRECT_TURNED
                                            false
                                        }
                                    }
                                    "face_left" -> {
                                        // face_left accepts yaw strictly between 30 and 60, for
                                        // example 45. A yaw of -25 gives SWITCH_DIRECTION, 10
                                        // gives TURN_MORE and 70 gives TURN_LESS. Exactly 30 or 60
                                        // matches none of these branches and is rejected with the
                                        // state unchanged.
                                        if (yAngle > 30 && yAngle < 60) {
                                            true
                                        } else if (yAngle < -20) {
                                            captureState = CaptureState.SWITCH_DIRECTION
                                            false
                                        } else if (yAngle < 30) {
                                            captureState = CaptureState.TURN_MORE
                                            false
                                        } else if (yAngle > 60) {
                                            captureState = CaptureState.TURN_LESS
                                            false
                                        } else {
                                            false
                                        }
                                    }
                                    "face_right" -> {
                                        // face_right mirrors face_left. A yaw of -45 is approved,
                                        // 25 gives SWITCH_DIRECTION, -10 gives TURN_MORE and -70
                                        // gives TURN_LESS. Exactly -30 or -60 is rejected with the
                                        // state unchanged.
                                        if (yAngle < -30 && yAngle > -60) {
                                            true
                                        } else if (yAngle > 20) {
                                            captureState = CaptureState.SWITCH_DIRECTION
                                            false
                                        } else if (yAngle > -30) {
                                            captureState = CaptureState.TURN_MORE
                                            false
                                        } else if (yAngle < -60) {
                                            captureState = CaptureState.TURN_LESS
                                            false
                                        } else {
                                            false
                                        }
                                    }
                                    else -> {
                                        false
                                    }
                                }
                                // An approved frame does not change captureState. It converts the
                                // raw frame and posts the photos, together with the scanner's
                                // detect action, to the manager.
                                if (approved) {
                                    val bitmap =
                                        BitmapUtils.yuvToBitmap(
                                            raw,
                                            previewSize!!,
                                            cameraFragment?.getCamera()?.rotation() ?: 0
                                        )
                                    val photos = CapturePhotos.buildPhotos(
                                        context = requireActivity(),
                                        fullPhoto = bitmap,
                                        capture = captureLocal,
                                        method = CaptureMethod.AUTOCAPTURE
                                    )
                                    handler?.post { v1Manager.onCapture(scanner.detect, photos) }
                                    // As in decodeBarcode, completion is skipped after a capture,
                                    // so frameLatch is freed only by its timeout message.
                                    return@execute
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("V1CaptureFragment", "Error handling face capture", e)
                    }
                } else {
                    Log.w("V1CaptureFragment", "null task and scanner")
                }
                completion()
            }
        }
    }

    /**
     * Posts a single delayed tick. The repeating loop comes from runScanTask, which schedules
     * itself again each time it runs.
     */
    private fun scheduleScan(
        scanner: Scanner,
        delay: Long,
        scanTask: (scanner: Scanner, completion: () -> Unit) -> Unit
    ) {
        handler?.postDelayed({
            runScanTask(scanner, scanTask)
        }, delay)
    }

    /**
     * One tick of the scan loop. It logs camera sizes the first time, schedules the next tick, and
     * then starts one frame analysis unless a photo or another frame is already in progress.
     */
    private fun runScanTask(
        scanner: Scanner,
        scanTask: (scanner: Scanner, completion: () -> Unit) -> Unit
    ) {
        if (!previewLogged) {
            previewLogged = true
            val event = JSONObject()
            cameraFragment?.getCamera()?.previewSize()
                ?.let { event.put("preview_resolution", sizeToJson(it)) }
            cameraFragment?.getCamera()?.pictureSize()
                ?.let { event.put("picture_resolution", sizeToJson(it)) }
            v1Manager.logEvent(
                Event.CAMERA_PREVIEW_RESOLUTION, event.toString()
            )
        }
        // The next tick is scheduled before the latch checks, so ticks keep coming every
        // scanner.frequency ms (100 by default) whether or not this tick scans. Only clearing the
        // Handler stops the loop.
        scheduleScan(
            scanner,
            scanner.frequency ?: 100,
            scanTask
        )
        // Skips this tick while a manual photo or the previous frame is still being handled.
        if (photoLatch.isSet()) {
            return
        } else if (frameLatch.isSet()) {
            return
        }
        // The 10 s message posted next frees this latch if completion never runs, for example
        // after a capture or when the camera callback never fires.
        frameLatch.tryAcquire()
        handler?.sendMessageDelayed(Message.obtain(handler) { frameLatch.release() }.apply {
            this.what = frameMessageWhat
        }, captureTimeoutMs)
        // completion frees the latch early and cancels that message, so the very next tick can
        // scan a new frame.
        scanTask(scanner) {
            frameLatch.release()
            handler?.removeMessages(this.frameMessageWhat)
        }
    }

    private fun startBarcodeScan(scanner: Scanner) {
        // PDF417 barcodes only
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_PDF417)
            .build()
        // The delay is min(5000, timeout). A timeout of 8000 gives 5000; a null timeout gives
        // 5000 too. If no frame result has come back by then, manual capture is offered.
        handler?.postDelayed({
            if (!barcodeDetected) {
                captureButton?.visibility = View.VISIBLE
                v1Manager.logFailure(Event.BARCODE_SCAN_SYSTEM_FAILURE)
            }
        }, min(scanTimeoutMs, scanner.timeout ?: scanTimeoutMs))
        // The client is created before the first tick is scheduled, so decodeBarcode finds it set.
        // The loop begins after scanner.delay ms, which is 100 by default.
        barcodeScanner = BarcodeScanning.getClient(options)
        scheduleScan(
            scanner,
            scanner.delay ?: 100,
            this::decodeBarcode
        )
        // Starting at attempt 0 means the first hint, the focus message, appears after 6 s.
        scheduleScanFeedback(scanner, 0)
    }

    private fun startFaceScan(scanner: Scanner) {
        // min face size 0.3; classification, contour and landmark modes off; fast performance mode
        val options = FaceDetectorOptions.Builder()
            .setMinFaceSize(0.3f)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .build()
        faceDetector = FaceDetection.getClient(options)
        // Reset so that the timer below only looks at frames from this start.
        captureState = CaptureState.UNKNOWN
        // If no frame has recorded any state within min(5000, timeout), the scan is marked as a
        // timeout failure and manual capture is offered. For example, a timeout of 3000 gives 3 s.
        // Any rejection state set by a frame keeps this timer from acting.
        handler?.postDelayed({
            if (captureState == CaptureState.UNKNOWN) {
                captureState = CaptureState.AUTO_CAPTURE_TIMEOUT_FAILURE
                captureButton?.visibility = View.VISIBLE
                v1Manager.logFailure(Event.FACE_DETECT_SYSTEM_FAILURE)
            }
        }, min(scanTimeoutMs, scanner.timeout ?: scanTimeoutMs))
        scheduleScan(
            scanner,
            scanner.delay ?: 100,
            this::detectFace
        )
        showFaceFeedback(scanner)
    }

    /**
     * Every 6 s it schedules itself again first, then shows the message for the current state.
     * UNKNOWN, or a state without a message, shows nothing. The loop ends only when the Handler is
     * cleared.
     */
    private fun showFaceFeedback(scanner: Scanner) {
        handler?.postDelayed({
            showFaceFeedback(scanner)
            val toastMessage = when (captureState) {
                CaptureState.AUTO_CAPTURE_TIMEOUT_FAILURE -> scanner.messages?.takePhoto
                CaptureState.NO_FACE -> scanner.messages?.noFace
                CaptureState.TOO_MANY_FACES -> scanner.messages?.multipleFaces
                CaptureState.DIRECT_TURNED -> scanner.messages?.dontTurn
                CaptureState.OUT_OF_CIRCLE -> scanner.messages?.outOfCircle
                CaptureState.SWITCH_DIRECTION -> scanner.messages?.switchDirection
                CaptureState.TURN_LESS -> scanner.messages?.turnLess
                CaptureState.TURN_MORE -> scanner.messages?.turnMore
                CaptureState.TILTED -> scanner.messages?.dontTilt
                else -> null
            }
            toastMessage?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }, messageDelayMs)
    }

    /**
     * attempt counts the toasts shown so far: 0 shows focus, 1 shows moveCard, 2 shows focus
     * again, and so on. Like the other feedback loops, it runs until the Handler is cleared.
     */
    fun scheduleScanFeedback(scanner: Scanner, attempt: Int) {
        handler?.postDelayed({
            scheduleScanFeedback(scanner, attempt + 1)
            // alternate between the focus hint and the move-card hint
            val toastMessage = if (attempt % 2 == 0) {
                scanner.messages?.focus
            } else {
                scanner.messages?.moveCard
            }
            toastMessage?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }, messageDelayMs)
    }

    /**
     * Entry point for every start and restart. Only the first scanner of the capture is used. With
     * no scanners it returns before touching the button, so the button keeps its earlier
     * visibility.
     */
    private fun startScanForCapture() {
        barcodeDetected = false
        val scanner = capture.scanners?.firstOrNull() ?: return
        val timeout = scanner.timeout
        // For example, hideButton set to true on a DOCUMENT scanner still leaves the button
        // visible.
        val hideButton =
            scanner.hideButton && supportedScanTypes.contains(scanner.type)
        captureButton?.visibility = if (hideButton) View.GONE else View.VISIBLE
        // This is the overall scanner timeout, separate from the shorter detection timers. A
        // step-level capture.timeout is handed to the manager; otherwise the button is revealed
        // and the state is marked as a timeout failure.
        timeout?.let {
            handler?.postDelayed({
                if (capture.timeout != null) {
                    v1Manager.handleTimeout(capture.timeout)
                } else {
                    captureButton?.visibility = View.VISIBLE
                    captureState = CaptureState.AUTO_CAPTURE_TIMEOUT_FAILURE
                }
            }, it)
        }
        // DOCUMENT scanners only get the repeating focus hint, with no frame analysis. Other types
        // only set the button visibility above.
        when (scanner.type) {
            ScanType.DOCUMENT -> scheduleFocusFeedback(scanner)
            ScanType.FACE -> startFaceScan(scanner)
            ScanType.PDF_417 -> startBarcodeScan(scanner)
            else -> {
            }
        }
    }

    /**
     * Shows the focus hint every 12 s, scheduling itself again before each toast.
     */
    fun scheduleFocusFeedback(scanner: Scanner) {
        handler?.postDelayed({
            scheduleFocusFeedback(scanner)
            scanner.messages?.focus?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }, focusDelayMs)
    }

    private fun applyCameraDirection(capture: Capture) {
        // USER selects the front camera. Any other direction, or no camera settings at all,
        // selects the back camera.
        when (capture.camera?.direction) {
            CameraDirection.USER -> cameraFragment?.setCameraFacing(CameraFacing.FRONT)
            else -> cameraFragment?.setCameraFacing(CameraFacing.BACK)
        }
        capture.camera?.videoConfiguration?.let {
            cameraFragment?.setVideoConfiguration(it)
        }
    }

    /**
     * Pushes the current capture's camera settings, texts, theme colours, icon, click handler and
     * window overlay onto the views. It runs after views exist and again from startCapture.
     */
    private fun bindCaptureUi() {
        applyCameraDirection(capture)
        instructionView?.text = capture.instruction?.text
        captureButton?.text = capture.button?.label
        captureButton?.isAllCaps = false
        progressBar?.visibility = View.GONE
        var theme: V1Theme? = null
        (v1Manager as? V1Manager)?.let {
            theme = it.theme
            it.titleTypeface?.let { font ->
                captureButton?.typeface = font
            }
            it.bodyTypeface?.let { font ->
                instructionView?.typeface = font
            }

            val icon = capture.button?.icon
            val buttonIcon = IconUtils.toVectorDrawable(resources, icon)
            val iconSize = resources.getDimensionPixelSize(R.dimen.button_icon_size)
            // Bounds are set by hand because setCompoundDrawables draws with the drawable's own
            // bounds.
            buttonIcon?.setBounds(0, 0, iconSize, iconSize)
            captureButton?.setCompoundDrawables(buttonIcon, null, null, null)
            captureButton?.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.button_icon_padding)
        }

        val contrastingTextColor = ColorStateList.valueOf(
            ThemeColors.contrastingTextColor(
                ThemeColors.primaryColor(
                    theme,
                    resources
                )
            )
        )
        captureButton?.setTextColor(contrastingTextColor)
        // The !! requires onViewCreated to have found the button.
        ViewCompat.setBackgroundTintList(
            captureButton!!,
            ColorStateList.valueOf(ThemeColors.primaryColor(theme, resources))
        )

        val icon = capture.button?.icon
        // The icon is tinted to match the button text unless it asks to keep its original colour.
        if (icon != null && !icon.keepOriginalColor) {
            captureButton?.let { button ->
                TextViewCompat.setCompoundDrawableTintList(button, contrastingTextColor)
            }
        }

        // indeterminateTintList is only available from API 21, so older devices keep the default
        // spinner colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar?.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        }

        captureButton?.setOnClickListener { onCaptureButtonClick(it) }

        applyWindowStyle(capture.window)
    }

    private fun onCaptureButtonClick(view: View) {
        captureButton?.text = null
        captureButton?.setCompoundDrawables(null, null, null, null)
        // The current width and height are written into the layout params, so the emptied button
        // keeps its size while the progress bar shows.
        captureButton?.layoutParams?.let { params ->
            captureButton?.let { button ->
                params.width = button.width
                params.height = button.height
            }
        }
        progressBar?.visibility = View.VISIBLE
        // The button's target action travels with the photos to the manager once takePhoto's
        // executor work finishes.
        takePhoto(capture.button?.target)
    }

    private fun applyWindowStyle(window: Window?) {
        // The ratio is 0f when there is no window or no ratio. Circle mode ignores it.
        val ratio = window?.ratio ?: 0f
        when (window?.style) {
            WindowStyle.CIRCLE -> {
                windowOverlay?.setCircleMode()
            }
            WindowStyle.RECTANGLE, WindowStyle.UNKNOWN, null ->
                windowOverlay?.setRectangleMode(ratio)
        }

        // Image, icon and face overlays all write to the same overlayImage, so when several are
        // listed, the last one is the one shown.
        window?.overlays?.forEach { overlay ->
            when (overlay.type) {
                OverlayType.IMAGE -> {
                    if (overlay is ImageOverlay) {
                        val drawableRes =
                            when {
                                // Only sources containing one of these substrings map to a bundled
                                // drawable. Any other source leaves overlayImage unchanged.
                                overlay.source?.contains("id-document") == true -> R.drawable.id_document_overlay
                                overlay.source?.contains("passport-mrz-overlay") == true -> R.drawable.passport_mrz_overlay
                                else -> null
                            }
                        if (drawableRes != null) {
                            overlayImage?.setImageResource(drawableRes)
                        }
                    }
                }
                OverlayType.ICON -> {
                    if (overlay is IconOverlay) {
                        IconUtils.toVectorDrawable(resources, overlay.icon)
                            .applyOverlayIcon()
                    }
                }
                OverlayType.FACE -> {
                    if (overlay is FaceOverlay) {
                        // LEFT and RIGHT choose the matching look icons. Any other direction,
                        // including null, uses the forward icon.
                        val icon = when (overlay.direction) {
                            OverlayFaceDirection.LEFT -> Icon.LOOK_LEFT_SMALL
                            OverlayFaceDirection.RIGHT -> Icon.LOOK_RIGHT_SMALL
                            else -> Icon.LOOK_FORWARD_SMALL
                        }
                        IconUtils.toVectorDrawable(resources, icon)
                            .applyOverlayIcon()
                    }
                }
                OverlayType.SCANNER -> {
                    if (overlay is ScannerOverlay) {
                        windowOverlay?.showScanner()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * The receiver is nullable. A null drawable clears the image, but the size, alpha and scaling
     * are still applied to overlayImage.
     */
    private fun VectorDrawableCompat?.applyOverlayIcon() {
        val overlaySize = resources.getDimensionPixelSize(R.dimen.overlay_icon_size)
        this?.setBounds(0, 0, overlaySize, overlaySize)
        overlayImage?.alpha = 0.7f
        overlayImage?.layoutParams?.run {
            width = overlaySize
            height = overlaySize
        }
        overlayImage?.minimumWidth = overlaySize
        overlayImage?.minimumHeight = overlaySize
        overlayImage?.scaleType = ImageView.ScaleType.FIT_CENTER
        overlayImage?.setPadding(0, 0, 0, 0)
        overlayImage?.setImageDrawable(this)
    }
}
