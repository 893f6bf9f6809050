/*
 * Runs a directive-driven identity verification flow inside one activity, starting or restoring it
 * through FlowController and then reacting to the DirectiveListener callbacks that V1Manager and
 * FlowController make: screens, capture fragments, file picks, loading, success and errors. Photos
 * from the external camera or the gallery are written to a temporary file. On a background
 * executor they are rotated by EXIF, optionally scanned for a PDF417 barcode with ML Kit, and
 * posted back to V1Manager on the main thread. Headers and footers are bound from screen or
 * capture data; their markdown links dispatch JSON actions, and logos are downloaded off-thread
 * and cached. The capture field must be set by onPickFileAction before onActivityResult will
 * process a photo. Every outcome ends with setResult using a ResultCode and an "error_reason"
 * extra, then finish.
 */
package com.bratavia.berbixverify.activities

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.widget.TextViewCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.bratavia.berbixverify.adapters.BrataviaActionAdapter
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.CameraDirection
import com.bratavia.berbixverify.datatypes.Capture
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.Footer
import com.bratavia.berbixverify.datatypes.Header
import com.bratavia.berbixverify.datatypes.HeaderContent
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.ScanType
import com.bratavia.berbixverify.datatypes.Scanner
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.types.CaptureMethod
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import errors.BerbixError
import errors.InvalidCameraStateError
import errors.NoCameraPermissionsError
import errors.ScanError
import errors.StructuredApiError
import errors.TransportError
import errors.UnableToLaunchCameraError
import errors.UserExitError
import verify.DirectiveListener
import verify.FlowController
import verify.V1Manager
import app.valmeto.CaptureFragment
import app.valmeto.ExitHandlerFragment
import app.valmeto.V1CaptureFragment
import image.BitmapUtils
import screens.ScreenController
import app.verify.util.CapturePhotos
import app.verify.util.IconUtils
import app.verify.util.MarkdownUtils
import app.verify.util.ScreenUtils
import app.verify.util.ThemeColors
import session.http.BrataviaConfig
import com.bratavia.berbixverify.R
import session.http.ResultCode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Implements DirectiveListener so the flow can drive this activity's views; the per-flow state
 * below is shared between the callbacks and the static helpers in the companion object.
 */
class BrataviaActivity : AppCompatActivity(), DirectiveListener {
    /**
     * Assigned only by createImageFile; reading it before that throws, as with any lateinit.
     */
    lateinit var currentPhotoFile: File
    /**
     * Upper bound for each blocking Tasks.await on an ML Kit task, both in the warm-up scan and in
     * scanBarcode; a timeout throws and is caught and logged by those callers.
     */
    private val scanTimeoutMillis: Long = 1000 // 1 second

    /**
     * Tells a camera result apart from a gallery pick in onActivityResult; any other request code
     * falls into the toast branch there.
     */
    private val captureRequestCode = 3
    private val pickRequestCode = 4
    /**
     * Created once in onCreate and never cleared, so the null-safe calls only matter before that
     * point.
     */
    private var flowController: FlowController? = null
    /**
     * Set by showFragment through a safe cast, so it becomes null whenever the shown fragment does
     * not handle exits itself.
     */
    private var exitFragment: ExitHandlerFragment? = null

    /**
     * Set by showFragment through a safe cast and cleared by removeCaptureFragment;
     * onRequestPermissionsResult acts on it.
     */
    private var captureFragment: CaptureFragment? = null
    /**
     * onRequestPermissionsResult ignores any result whose request code is not this one.
     */
    private val permissionRequestCode = 2

    /**
     * Keyed by the raw logo string from HeaderContent, not by the resolved URL; written only by
     * showLogo on the main thread and read by bindHeaderContent.
     */
    private val logoCache = mutableMapOf<String, Drawable>()
    /**
     * Backed by the "fonts" HandlerThread started in onCreate and quit in onDestroy; requestFont
     * passes it to FontsContractCompat for the fetch.
     */
    private lateinit var fontsHandler: Handler
    /**
     * Background work posts here so that views and V1Manager are only touched from the main
     * thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Tracks which of the three UI modes is showing; onSaveInstanceState writes it under
     * "v1_current_state".
     */
    enum class ScreenState : Parcelable {
        LOADING,
        SCREEN,
        CAPTURE;

        // Only the constant's name is written; createFromParcel turns it back with valueOf, so
        // renaming a constant makes an older parcel throw when read.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Naming the companion CREATOR gives the enum the static CREATOR field that Parcelable
        // lookup expects.
        companion object CREATOR : Parcelable.Creator<ScreenState> {
            override fun createFromParcel(parcel: Parcel): ScreenState {
                // The !! throws if the parcel holds no string at this position.
                return ScreenState.valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ScreenState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Set only by onPickFileAction; onActivityResult skips photo processing while it is null, and
     * rotateAndScan and scanBarcode dereference it with !!.
     */
    private var capture: Capture? = null

    /**
     * Set in onCreate from the "config" intent extra; resolveUrl reads its apiHost.
     */
    private lateinit var config: BrataviaConfig

    private var screenController: ScreenController? = null
    private var loadingLayout: LinearLayoutCompat? = null
    private var progressBar: ProgressBar? = null
    private var loadingTextView: TextView? = null

    private var v1Manager: V1Manager? = null
    /**
     * Becomes true on the first applyDirective; from then on onBackPressed always shows the exit
     * dialog and bypasses exitFragment.
     */
    private var v1Ready: Boolean = false

    /**
     * Updated by showLoading, onScreenAction and onCaptureAction, and saved with the instance
     * state.
     */
    private var state = ScreenState.LOADING

    /**
     * Order matters here: the font thread must exist before any directive can call applyFonts, the
     * layout must be set before bindViews looks up views, and config must be read before
     * FlowController is built from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dedicated looper keeps font downloads off the main thread; it lives until onDestroy.
        val fontThread = HandlerThread("fonts")
        fontThread.start()
        fontsHandler = Handler(fontThread.looper)

        supportActionBar?.hide()

        setContentView(R.layout.bratavia_verification_activity)
        // A missing or wrong "config" extra throws, so the activity cannot start without a
        // BrataviaConfig.
        config = intent.getSerializableExtra("config") as? BrataviaConfig
                ?: throw ClassCastException("could not deserialize config from intent")

        // Built before bindViews and before start or restore, since those paths can call back into
        // this activity.
        flowController = FlowController(this, this, config)

        // v1Manager is still null here, so the progress bar gets ThemeColors' color for a null
        // theme until showLoading tints it again.
        bindViews()

        loadingLayout?.visibility = View.VISIBLE

        // Runs on every creation, including recreation after a configuration change.
        warmUpScanners()

        // A fresh launch starts the flow; a recreation hands FlowController the directive, theme
        // and auth header saved in onSaveInstanceState, any of which may be null if v1Manager was
        // unset at save time.
        if (savedInstanceState == null) {
            flowController?.start()
        } else {
            flowController?.restore(
                savedInstanceState.getParcelable<DirectiveResponse>("directive"),
                savedInstanceState.getParcelable<V1Theme>("theme"),
                savedInstanceState.getString("auth_header")
            )

            // Drops any V1CaptureFragment the fragment manager recreated, so that when the
            // restored flow routes to a capture again, onCaptureAction finds no fragment and shows
            // a new one.
            removeCaptureFragment()
        }
    }

    override fun onDestroy() {
        // quitSafely lets messages already due on the font looper run before the thread stops.
        fontsHandler.looper.quitSafely()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != permissionRequestCode) {
            return
        }

        // An empty result array leaves the current state untouched.
        if (grantResults.isNotEmpty()) {
            // Only the first permission's result is checked; when it is granted, the capture
            // fragment restarts its camera.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureFragment?.onCameraRestart()
            } else {
                // On denial, a V1CaptureFragment only stops capturing and the activity stays open;
                // any other fragment, or no fragment at all (null is not a V1CaptureFragment),
                // ends the flow with NoCameraPermissionsError.
                if (captureFragment !is V1CaptureFragment) {
                    onError(NoCameraPermissionsError)
                    return
                } else {
                    (captureFragment as V1CaptureFragment).stopCapture()
                }
            }
        }
    }

    // Runs the scanners once on a blank image so later scans start faster.
    private fun warmUpScanners() {
        // shutdown right after execute still lets the queued scan run to completion, after which
        // the thread ends; nothing waits for it.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            runDummyScan(this)
        }
        executor.shutdown()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones onCreate reads on restore; v1_current_state is written
        // but not passed to restore.
        outState.putParcelable("directive", v1Manager?.response)
        outState.putParcelable("v1_current_state", state)
        outState.putParcelable("theme", v1Manager?.theme)
        outState.putString("auth_header", flowController?.authHeader())
    }

    override fun onFlowRetry() {
        flowController?.retry()
    }

    /**
     * Font downloads finish asynchronously, so views bound before a typeface arrives keep the
     * default font.
     */
    override fun onDirectiveUpdated(directiveResponse: DirectiveResponse, v1Manager: V1Manager) {
        this.v1Manager = v1Manager
        applyFonts(v1Manager.theme)
    }

    /**
     * Routes immediately, unlike scheduleDirective, so it does not create a ScreenController or
     * set v1Ready.
     */
    override fun dispatchDirective(directiveResponse: DirectiveResponse, v1Manager: V1Manager) {
        v1Manager.routeAction(directiveResponse.directive?.action, null)
    }

    /**
     * Schedules the received directive to be applied.
     */
    override fun onResponseReceived(
        response: DirectiveResponse,
        v1Manager: V1Manager,
    ) {
        scheduleDirective(response, v1Manager)
    }

    override fun scheduleDirective(directiveResponse: DirectiveResponse, v1Manager: V1Manager) {
        // applyDirective runs on the main looper 50 ms after this call.
        mainHandler.postDelayed({
            applyDirective(this, v1Manager, directiveResponse)
        }, 50L)
    }

    /**
     * The static helpers take the activity as a parameter and reach its private state through it.
     */
    companion object {
        private fun applyDirective(
            activity: BrataviaActivity,
            v1Manager: V1Manager,
            directiveResponse: DirectiveResponse
        ) {
            // Each applied directive builds a new ScreenController and stores the manager before
            // routing the action, so the screen and capture callbacks that routeAction triggers
            // see both already set.
            activity.v1Ready = true

            activity.screenController = ScreenController(activity, v1Manager, v1Manager)

            activity.setV1Manager(v1Manager)

            v1Manager.routeAction(directiveResponse.directive?.action, null)
        }

        /**
         * Runs on the executor created in processPhoto and blocks it; it decodes, rotates and
         * optionally barcode-scans the photo, then posts a single delivery to the main thread.
         */
        private fun rotateAndScan(
            currentPhotoFile: File,
            activity: BrataviaActivity,
            executor: ExecutorService
        ) {
            val orientation = ExifInterface(currentPhotoFile.absolutePath)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            // Map EXIF orientation to a clockwise rotation in degrees
            val rotation = when (orientation) {
                // Mirrored, transposed and undefined orientations fall to the else branch and are
                // not rotated; for example, ORIENTATION_ROTATE_90 gives 90f to BitmapUtils.rotate.
                ExifInterface.ORIENTATION_NORMAL -> 0
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            // The decode has to happen before the file is deleted on the next line.
            val decodedPhoto =
                BitmapFactory.decodeFile(currentPhotoFile.absolutePath, BitmapFactory.Options())
            // The temporary file is removed as soon as it is in memory, so later steps work only
            // on bitmaps.
            currentPhotoFile.delete()
            val rotatedPhoto = BitmapUtils.rotate(decodedPhoto, rotation.toFloat())
            // getCapture()!! relies on onActivityResult having checked that capture is non-null
            // before it started this work.
            val capturedPhotos = CapturePhotos.buildPhotos(
                activity,
                rotatedPhoto,
                activity.getCapture()!!,
                method = CaptureMethod.FILE_UPLOAD
            )

            // Only the first scanner of the capture is considered.
            val scanner = activity.getCapture()?.scanners?.firstOrNull()
            if (scanner != null && scanner.type == ScanType.PDF_417) {
                val barcodeScannerOptions = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_PDF417)
                    .build()
                val barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions)
                // With a SUBMIT detect action, scanBarcode gets the rotated photo to scan and keep
                // and the unrotated decode as its fallback; it posts its own delivery, so the
                // return skips the plain delivery below. PDF417 scanners with other action types
                // fall through without scanning.
                if (ActionType.SUBMIT == scanner.detect?.actionType) {
                    activity.scanBarcode(
                        capturedPhotos,
                        barcodeScanner,
                        rotatedPhoto,
                        decodedPhoto,
                        rotatedPhoto,
                        executor,
                        scanner,
                        0
                    )
                    // scanBarcode blocks on Tasks.await, so closing here happens only after every
                    // scan attempt has finished.
                    barcodeScanner.close()
                    return
                }
                barcodeScanner.close()
            }
            activity.mainHandler.post {
                deliverCapture(activity, capturedPhotos)
            }
        }

        /**
         * deliverCapture and deliverPhotos both report the photos against the capture's pickFile
         * action.
         */
        private fun deliverCapture(activity: BrataviaActivity, capturedPhotos: CapturedPhotos) {
            activity.getV1Manager()?.onCapture(activity.getCapture()?.pickFile, capturedPhotos)
        }

        private fun deliverPhotos(activity: BrataviaActivity, capturedPhotos: CapturedPhotos) {
            activity.getV1Manager()?.onCapture(activity.getCapture()?.pickFile, capturedPhotos)
        }

        private fun deliverScannedPhotos(
            activity: BrataviaActivity,
            scanner: Scanner,
            scannedCapturedPhotos: CapturedPhotos
        ) {
            // When a barcode was read, the photos are reported against the scanner's detect action
            // instead of the pickFile action.
            activity.getV1Manager()?.onCapture(scanner.detect, scannedCapturedPhotos)
        }

        /**
         * Does blocking network I/O, so it runs on the executor created in bindHeaderContent,
         * which calls it only when content.logo is non-null. Any failure is only logged, and the
         * text view keeps its icon.
         */
        private fun loadLogo(
            activity: BrataviaActivity,
            content: HeaderContent,
            textView: TextView
        ) {
            try {
                val logoUrl = URL(activity.resolveUrl(content.logo!!))
                val bitmap =
                    logoUrl.openConnection().inputStream.use { BitmapFactory.decodeStream(it) }

                if (activity.resources != null) {
                    val logoDrawable = BitmapDrawable(activity.resources, bitmap)

                    // The drawable is given square bounds because setCompoundDrawables draws using
                    // the bounds already set on the drawable.
                    val px = activity.resources.getDimensionPixelSize(
                        R.dimen.bratavia_logo_size
                    )

                    logoDrawable.setBounds(0, 0, px, px)

                    activity.mainHandler.post {
                        showLogo(activity, content, logoDrawable, textView)
                    }
                }
            } catch (e: Exception) {
                Log.w("BrataviaActivity", "Unable to download logo image", e)
            }
        }

        /**
         * Runs on the main thread, so logoCache is only ever written there; the text view is
         * whichever one was passed to the download, even if it has been rebound since.
         */
        private fun showLogo(
            activity: BrataviaActivity,
            content: HeaderContent,
            logoDrawable: BitmapDrawable,
            textView: TextView
        ) {
            activity.logoCache[content.logo!!] = logoDrawable
            textView.compoundDrawablePadding =
                activity.resources.getDimensionPixelSize(R.dimen.bratavia_logo_padding)
            textView.setCompoundDrawables(logoDrawable, null, null, null)
        }

        /**
         * Processes a blank 100×100 bitmap with a PDF417 barcode scanner and a default face
         * detector, waiting at most scanTimeoutMillis for each; any failure, timeouts included, is
         * only logged.
         */
        private fun runDummyScan(activity: BrataviaActivity) {
            try {
                val barcodeScannerOptions = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_PDF417)
                    .build()
                val dummyBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
                val barcodeScanner = BarcodeScanning.getClient(barcodeScannerOptions)
                val barcodeTask = barcodeScanner.process(InputImage.fromBitmap(dummyBitmap, 0))

                val faceOptions = FaceDetectorOptions.Builder().build()
                val faceDetector = FaceDetection.getClient(faceOptions)
                val faceTask = faceDetector.process(InputImage.fromBitmap(dummyBitmap, 0))

                Tasks.await(barcodeTask, activity.scanTimeoutMillis, TimeUnit.MILLISECONDS)
                Tasks.await(faceTask, activity.scanTimeoutMillis, TimeUnit.MILLISECONDS)
            } catch (exception: Exception) {
                Log.w("DUMMY_SCANNER", "Unable to run dummy task scan.", exception)
            }
        }

        /**
         * Dismisses the dialog before running the exit action.
         */
        private fun onExitConfirmed(onExit: () -> Unit, dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
            onExit()
        }

        private fun onExitCancelled(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }
    }

    private fun resolveUrl(url: String): String {
        if (url.startsWith("http")) {
            return url
        }
        return config.apiHost?.replace("api", "verify") + url
    }

    /**
     * Asks the Google Play Services font provider for a downloadable font by name, checked against
     * the certificate array, with fontsHandler handling the fetch; a failure is only logged, and
     * onLoaded runs only on success.
     */
    private fun requestFont(fontName: String, onLoaded: (Typeface) -> Unit) {
        val request = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            "name=$fontName",
            R.array.com_google_android_gms_fonts_certs
        )
        val callback = object : FontsContractCompat.FontRequestCallback() {
            override fun onTypefaceRequestFailed(reason: Int) {
                Log.w("FontDownloading", "Unable to download font $fontName with reason: $reason")
            }

            override fun onTypefaceRetrieved(typeface: Typeface) {
                onLoaded(typeface)
            }
        }
        FontsContractCompat.requestFont(this, request, callback, fontsHandler)
    }

    /**
     * Shows the justAMoment message, or the loading message if that is absent, then hands the file
     * to rotateAndScan on a new single-thread executor. That executor is also forwarded to
     * scanBarcode; shutdown does not stop the task already queued.
     */
    private fun processPhoto(file: File) {
        val executor = Executors.newSingleThreadExecutor()
        showLoading(v1Manager?.response?.directive?.messages?.justAMoment
            ?: v1Manager?.response?.directive?.messages?.loading)
        executor.execute {
            rotateAndScan(file, this, executor)
        }
        executor.shutdown()
    }

    /**
     * A null footer hides the whole bar; otherwise each of the three slots is shown or hidden by
     * bindFooterText according to its own text.
     */
    private fun bindFooter(footer: Footer?) {
        val footerLayout = findViewById<ConstraintLayout>(R.id.bratavia_footer)
        if (footer == null) {
            footerLayout.visibility = View.GONE
            return
        }
        footerLayout.visibility = View.VISIBLE
        val leftTextView = footerLayout.findViewById<TextView>(R.id.bratavia_footer_left)
        val centerTextView = footerLayout.findViewById<TextView>(R.id.bratavia_footer_center)
        val rightTextView = footerLayout.findViewById<TextView>(R.id.bratavia_footer_right)
        bindFooterText(footer.left, leftTextView)
        bindFooterText(footer.right, rightTextView)
        bindFooterText(footer.center, centerTextView)
    }

    private fun bindFooterText(text: String?, textView: TextView) {
        if (text != null) {
            textView.visibility = View.VISIBLE
            // Link targets in the markdown are JSON action strings; they are parsed by
            // BrataviaActionAdapter and dispatched through V1Manager, and the handler returns true
            // for every link.
            val spannable = MarkdownUtils.linkifyMarkdown(text, { actionString: String ->
                val action = BrataviaActionAdapter().fromJson(actionString)
                getV1Manager()?.dispatch(action, true, LinkedHashMap())
                true
            }, false)
            // Falls back to the raw text when linkifyMarkdown returns null.
            textView.text = spannable ?: text
            val typeface = v1Manager?.bodyTypeface
            if (typeface != null) {
                textView.typeface = typeface
            }
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setLinkTextColor(ThemeColors.linkColor(v1Manager?.theme, resources))
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * Same visibility rules as bindFooter, with each slot's content bound by bindHeaderContent.
     */
    private fun bindHeader(header: Header?) {
        val headerLayout = findViewById<ConstraintLayout>(R.id.bratavia_header)
        if (header == null) {
            headerLayout.visibility = View.GONE
            return
        }
        headerLayout.visibility = View.VISIBLE
        val leftTextView = headerLayout.findViewById<TextView>(R.id.bratavia_header_left)
        val centerTextView = headerLayout.findViewById<TextView>(R.id.bratavia_header_center)
        val rightTextView = headerLayout.findViewById<TextView>(R.id.bratavia_header_right)
        bindHeaderContent(leftTextView, header.left)
        bindHeaderContent(rightTextView, header.right)
        bindHeaderContent(centerTextView, header.center)
    }

    /**
     * A text view is reused across screens, so every branch resets what an earlier binding may
     * have set: text, icon, tint, background and text color.
     */
    private fun bindHeaderContent(textView: TextView, content: HeaderContent?) {
        if (content != null) {
            textView.visibility = View.VISIBLE
            var text = content.text
            // A badge replaces the plain text when present
            if (!content.badge.isNullOrBlank()) {
                text = content.badge
            }
            val spannable = MarkdownUtils.linkifyMarkdown(text ?: "", { actionString: String ->
                val action = BrataviaActionAdapter().fromJson(actionString)
                getV1Manager()?.dispatch(action, true, LinkedHashMap())
                true
            })
            textView.text = spannable ?: (text ?: "")
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setLinkTextColor(ThemeColors.linkColor(v1Manager?.theme, resources))
            val typeface = v1Manager?.bodyTypeface
            if (typeface != null) {
                textView.typeface = typeface
            }

            // A null icon clears any compound drawable left from a previous binding.
            val iconDrawable = IconUtils.toVectorDrawable(textView.resources, content.icon)
            val iconSize = textView.resources.getDimensionPixelSize(R.dimen.bratavia_header_icon_size)
            iconDrawable?.setBounds(0, 0, iconSize, iconSize)
            textView.setCompoundDrawables(iconDrawable, null, null, null)
            textView.compoundDrawablePadding =
                textView.resources.getDimensionPixelSize(R.dimen.bratavia_header_icon_padding)
            val icon = content.icon
            // The tint applies to the text view's compound drawables, including a cached logo set
            // below, unless the icon asks to keep its original color.
            if (icon != null && !icon.keepOriginalColor) {
                TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(Color.BLACK))
            }

            // A cached logo replaces the icon at once; an uncached one is downloaded in the
            // background, and the icon stays until showLogo swaps it in.
            val logo = content.logo
            if (logo != null) {
                if (logoCache.containsKey(logo)) {
                    textView.compoundDrawablePadding =
                        resources.getDimensionPixelSize(R.dimen.bratavia_logo_padding)
                    textView.setCompoundDrawables(logoCache[logo], null, null, null)
                } else {
                    val executor = Executors.newSingleThreadExecutor()
                    executor.execute {
                        loadLogo(this, content, textView)
                    }
                    executor.shutdown()
                }
            }

            if (!content.badge.isNullOrEmpty()) {
                textView.setBackgroundResource(R.drawable.bratavia_badge_background)
                textView.setLinkTextColor(Color.WHITE)
                textView.setTextColor(Color.WHITE)
            } else {
                textView.background = null
                textView.setTextColor(Color.BLACK)
            }
        } else {
            textView.visibility = View.GONE
        }
    }

    // Scans the photo for a barcode, retrying once on the fallback photo when nothing is found.
    private fun scanBarcode(
        capturedPhotos: CapturedPhotos,
        barcodeScanner: BarcodeScanner,
        scanPhoto: Bitmap,
        fallbackPhoto: Bitmap,
        fullPhoto: Bitmap,
        executor: ExecutorService,
        scanner: Scanner,
        attempt: Int
    ) {
        val task = barcodeScanner.process(InputImage.fromBitmap(scanPhoto, 0))
        try {
            val barcodes = Tasks.await(task, scanTimeoutMillis, TimeUnit.MILLISECONDS)
            if (barcodes.isEmpty() && attempt == 0) {
                scanBarcode(
                    capturedPhotos,
                    barcodeScanner,
                    fallbackPhoto,
                    fallbackPhoto,
                    fullPhoto,
                    executor,
                    scanner,
                    1
                )
                return
            }
            for (barcode in barcodes) {
                val valueType = barcode.valueType
                // Barcodes of other value types are skipped, and the loop moves on to the next
                // one.
                if (valueType != Barcode.TYPE_TEXT && valueType != Barcode.TYPE_DRIVER_LICENSE && valueType != 2048) {
                    continue
                }
                // capture!! is the field set by onPickFileAction, which onActivityResult checked
                // before processing.
                val scannedCapturedPhotos = CapturePhotos.buildPhotos(
                    this,
                    fullPhoto,
                    capture!!,
                    null,
                    barcode,
                    CaptureMethod.BRATAVIA_OVERLAY
                )
                mainHandler.post {
                    deliverScannedPhotos(this, scanner, scannedCapturedPhotos)
                }
                return
            }
        } catch (e: Exception) {
            Log.w("BrataviaActivity", "Error scanning barcode", e)
        }
        mainHandler.post {
            deliverPhotos(this, capturedPhotos)
        }
    }

    /**
     * The primary font becomes the body typeface and the title font the title typeface, each set
     * on whichever V1Manager is current when the download finishes.
     */
    private fun applyFonts(theme: V1Theme?) {
        if (theme?.fonts?.primary != null) {
            requestFont(theme.fonts.primary) { typeface ->
                getV1Manager()?.bodyTypeface = typeface
            }
        }
        if (theme?.fonts?.title != null) {
            requestFont(theme.fonts.title) { typeface ->
                getV1Manager()?.titleTypeface = typeface
            }
        }
    }

    /**
     * Called once from onCreate; the loading views are cached in fields because showLoading and
     * hideProgress toggle them repeatedly.
     */
    private fun bindViews() {
        val bar = findViewById<ProgressBar>(R.id.bratavia_progress_bar)
        progressBar = bar
        bar?.indeterminateTintList =
            ColorStateList.valueOf(ThemeColors.primaryColor(v1Manager?.theme, resources))
        loadingTextView = findViewById(R.id.bratavia_loading_text)
        loadingLayout = findViewById(R.id.bratavia_loading_layout)
    }

    /**
     * Before the first directive is applied, a showing ExitHandlerFragment handles back itself;
     * otherwise the exit dialog is shown. onError(UserExitError) runs only when the left side of
     * ?: is null, for example when flowController is null.
     */
    override fun onBackPressed() {
        if (v1Ready) {
            showExitDialog { flowController?.retry() ?: onError(UserExitError) }
            return
        }

        if (exitFragment != null) {
            exitFragment!!.onBack { flowController?.retry() }
        } else {
            showExitDialog { flowController?.retry() ?: onError(UserExitError) }
        }
    }

    /**
     * The buttons are recolored after show(), because AlertDialog.getButton returns null until the
     * dialog has been shown.
     */
    override fun showExitDialog(onExit: () -> Unit) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.bratavia_exit_title)
            .setMessage(R.string.bratavia_exit_message)
            .setPositiveButton(
                android.R.string.ok,
                { dialogInterface, which -> onExitConfirmed(onExit, dialogInterface, which) })
            .setNegativeButton(android.R.string.cancel) { dialogInterface, which -> onExitCancelled(dialogInterface, which) }
            .show()

        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val primaryColor = ThemeColors.primaryColor(v1Manager?.theme, resources)

        positiveButton.setTextColor(primaryColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
    }

    /**
     * Finishes with the SUCCESS code and no result intent.
     */
    override fun onSuccess() {
        setResult(ResultCode.SUCCESS.code)
        finish()
    }

    override fun hideProgress() {
        loadingLayout?.visibility = View.GONE
    }

    /** The user confirmed leaving the flow. */
    override fun close() {
        // Ends through onError, so the caller receives ResultCode.USER_EXIT with the reason "user
        // exited flow".
        onError(UserExitError)
    }

    /**
     * commit() is asynchronous; the safe casts keep both fragment fields in step with the new
     * fragment, nulling either one it is not.
     */
    fun showFragment(fragment: Fragment, tag: String?) {
        loadingLayout?.visibility = View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.bratavia_fragment_container, fragment, tag).commit()
        captureFragment = fragment as? CaptureFragment
        exitFragment = fragment as? ExitHandlerFragment
    }

    /**
     * Uses the same tag that onCaptureAction gives the fragment; commitNow removes it
     * synchronously, so a findFragmentByTag right after no longer sees it.
     */
    override fun removeCaptureFragment() {
        val captureFrag =
            this.supportFragmentManager.findFragmentByTag(V1CaptureFragment::class.java.simpleName)

        if (null != captureFrag) {
            this.supportFragmentManager.beginTransaction().remove(captureFrag).commitNow()
            captureFragment = null
        }
    }

    /**
     * findScreen may return null, in which case the header and footer are both hidden.
     */
    override fun onScreenAction(screenAction: ScreenAction, photos: CapturedPhotos?) {
        val screen = ScreenUtils.findScreen(
            screenAction,
            this.v1Manager?.response?.directive?.screens
        )
        loadingLayout?.visibility = View.GONE
        screenController?.onScreen(screen, photos, this.v1Manager?.response)

        bindHeader(screen?.header)
        bindFooter(screen?.footer)
        state = ScreenState.SCREEN
    }

    /**
     * Clears loading, the development views and the footer, then shows the capture's header. An
     * unknown capture ends the activity with a ScanError. An existing V1CaptureFragment is reused;
     * otherwise a new one is shown with the capture in its "capture" argument. The capture field
     * used by onActivityResult is not changed here.
     */
    override fun onCaptureAction(
        action: CaptureAction,
        response: DirectiveResponse,
        v1Manager: V1Manager
    ) {
        findViewById<View>(R.id.bratavia_dev_panel_reset_wiper).visibility = View.GONE

        findViewById<View>(R.id.bratavia_dev_expiration_info).visibility = View.GONE

        findViewById<View>(R.id.bratavia_header).visibility = View.VISIBLE

        findViewById<View>(R.id.bratavia_footer).visibility = View.GONE

        loadingLayout?.visibility = View.GONE
        findViewById<FrameLayout>(R.id.bratavia_fragment_container).visibility = View.VISIBLE

        val capture = CapturePhotos.findCapture(action, response.directive?.captures)
        if (capture == null) {
            onError(ScanError("unable to find capture"))
            return
        }
        bindHeader(capture.header)
        bindFooter(null)
        val captureFrag =
            this.supportFragmentManager.findFragmentByTag(V1CaptureFragment::class.java.simpleName)
        if (captureFrag is V1CaptureFragment) {
            captureFrag.startCapture(capture, v1Manager)
        } else {
            val newCapFrag = V1CaptureFragment()
            val args = Bundle()
            args.putParcelable("capture", capture)
            newCapFrag.arguments = args
            showFragment(newCapFrag, V1CaptureFragment::class.java.simpleName)
        }

        state = ScreenState.CAPTURE
    }

    /**
     * A null message clears the loading text rather than keeping the previous one.
     */
    override fun showLoading(message: String?) {
        loadingLayout?.visibility = View.VISIBLE
        findViewById<View>(R.id.bratavia_dev_panel_reset_wiper).visibility = View.GONE
        findViewById<View>(R.id.bratavia_dev_expiration_info).visibility = View.GONE
        val typeface = this.v1Manager?.bodyTypeface
        if (typeface !== null) {
            loadingTextView?.typeface = typeface
        }
        if (message != null) {
            loadingTextView?.text = message
        } else {
            loadingTextView?.text = ""
        }
        progressBar?.indeterminateTintList =
            ColorStateList.valueOf(ThemeColors.primaryColor(v1Manager?.theme, resources))
        state = ScreenState.LOADING
    }

    /**
     * With camera permission, launches a camera app that writes into a new temporary file shared
     * through the FileProvider; without it, opens the gallery picker. If findPickedCapture returns
     * null, the later result fails the capture check in onActivityResult and only shows a toast.
     */
    override fun onPickFileAction(
        pickFileAction: PickFileAction,
        response: DirectiveResponse,
        v1Manager: V1Manager
    ) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            capture = CapturePhotos.findPickedCapture(pickFileAction, response.directive?.captures)

            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The authority must match the FileProvider declared for this package.
            // createImageFile also sets currentPhotoFile, which onActivityResult reads later.
            val photoUri = FileProvider.getUriForFile(
                this,
                "$packageName.bratavia.fileprovider",
                createImageFile()
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Front camera is requested only when the capture asks for the USER camera direction.
            val useFrontCamera =
                (capture != null && capture!!.camera != null && capture!!.camera!!.direction == CameraDirection.USER)

            // The facing extras vary by SDK level: a front-camera request sends 0 on LOLLIPOP_MR1
            // and later and 1 on older versions, while O and later also send the boolean extra.
            takePictureIntent.let { intent ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra("android.intent.extras.CAMERA_FACING", if (useFrontCamera) 0 else 1)
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", useFrontCamera)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    intent.putExtra("android.intent.extras.CAMERA_FACING", if (useFrontCamera) 0 else 1)
                } else {
                    intent.putExtra("android.intent.extras.CAMERA_FACING", if (useFrontCamera) 1 else 0)
                }
            }

            try {
                // When no activity can handle the camera intent, the flow ends with a ScanError
                // carrying the exception message.
                startActivityForResult(takePictureIntent, captureRequestCode)
            } catch (ex: ActivityNotFoundException) {
                Log.e("BrataviaActivity", "Unable to launch camera picker", ex)
                onError(ScanError(ex.message ?: ""))
            }
        } else {
            capture = CapturePhotos.findPickedCapture(pickFileAction, response.directive?.captures)

            val intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // This path has no ActivityNotFoundException handling.
            startActivityForResult(intent, pickRequestCode)
        }
    }

    /**
     * Every branch sets a result code with an "error_reason" extra and then finishes. For
     * StructuredApiError the reason is built from the body, for example code X with readable null
     * and error "bad" gives "Structured Error: code: X, message: bad".
     */
    override fun onError(error: BerbixError) {
        val intent = Intent()

        when (error) {
            UserExitError -> {
                intent.putExtra("error_reason", "user exited flow")
                setResult(ResultCode.USER_EXIT.code, intent)
            }

            is ScanError -> {
                intent.putExtra("error_reason", error.reason)
                setResult(ResultCode.ERROR.code, intent)
            }

            is TransportError -> {
                intent.putExtra(
                    "error_reason",
                    error.message ?: "unknown API transport error"
                )
                setResult(ResultCode.ERROR.code, intent)
            }

            InvalidCameraStateError -> {
                intent.putExtra("error_reason", "invalid camera state")
                setResult(ResultCode.UNABLE_TO_LAUNCH_CAMERA.code, intent)
            }

            NoCameraPermissionsError -> {
                intent.putExtra("error_reason", "no camera permissions")
                setResult(ResultCode.NO_CAMERA_PERMISSIONS.code, intent)
            }

            UnableToLaunchCameraError -> {
                intent.putExtra("error_reason", "unable to launch camera")
                setResult(ResultCode.UNABLE_TO_LAUNCH_CAMERA.code, intent)
            }

            is StructuredApiError -> {
                var msg = "Structured Error: code: "
                msg += error.body().code
                msg += ", message: "
                msg += error.body().readable ?: (error.body().error
                    ?: "unknown Bratavia Structured Error")
                intent.putExtra("error_reason", msg)
                setResult(ResultCode.ERROR.code, intent)
            }

            else -> {
                intent.putExtra("error_reason", error.message ?: "unknown error")
                setResult(ResultCode.ERROR.code, intent)
            }
        }
        finish()
    }

    /**
     * Cancelled or failed results, unknown request codes and a null capture all reach the last
     * branch, which shows a toast and resumes the current screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK && capture != null) {
            processPhoto(currentPhotoFile)
        } else if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && capture != null) {
            // A pick result without a data URI returns without a toast or resume.
            val selectedImage = data?.data ?: return
            val imageStream = contentResolver.openInputStream(selectedImage)

            // createImageFile also reassigns currentPhotoFile to this new file, so the
            // processPhoto call below works on the copied pick and not on an earlier camera file.
            val newPhotoFile = createImageFile()
            val fos = FileOutputStream(newPhotoFile)
            // The whole picked image is read into memory and copied into the new file before
            // processing.
            fos.write(imageStream?.readBytes())
            fos.close()
            imageStream?.close()
            processPhoto(currentPhotoFile)
        } else {
            val errorMessage = v1Manager?.response?.directive?.messages?.fileProcessingFail
                ?: getString(R.string.bratavia_generic_error)
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()

            screenController?.onResume()
        }
    }

    /**
     * Creates a uniquely named temporary JPEG in the app's external "bratavia" directory and
     * records it in currentPhotoFile; throws IOException when external storage is unavailable.
     */
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = getExternalFilesDir("bratavia")
            ?: throw IOException("Storage currently unavailable")
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
            // Save a file: path for use with ACTION_VIEW intents
            currentPhotoFile = this
        }
    }

    /**
     * Accessors used by the companion helpers and other callers; setV1Manager is what
     * applyDirective uses to store the manager.
     */
    fun getCapture(): Capture? {
        return capture
    }

    fun getV1Manager(): V1Manager? {
        return v1Manager
    }

    fun setV1Manager(manager: V1Manager?) {
        this.v1Manager = manager
    }

}
