/*
 * Drives capture flows under Robolectric: StandInApi serves the directives, the activity is
 * launched against it, synthetic preview frames are fed through ShadowCamera, and the images
 * StandInApi received are checked. Helpers build the capture JSON, open the flow and reach the
 * Camera inside V1CaptureFragment's CameraFragment; api is stopped after each test.
 */
package capture

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.valmeto.V1CaptureFragment
import camera.CameraController
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.fragments.CameraFragment
import com.bratavia.berbixverify.views.WindowOverlayView
import image.BitmapUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import testsupport.ShadowYuvJpeg
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import session.http.ResultCode
import standin.StandInApi
import testsupport.Flows
import testsupport.Flows.directive
import testsupport.Flows.flow
import testsupport.Flows.launch
import testsupport.Flows.requests
import testsupport.Flows.shown
import testsupport.Flows.waitUntil
import testsupport.Flows.withText

/**
 * Native graphics mode makes Bitmap operations work on real pixels, which the size and colour
 * checks below read; ShadowYuvJpeg is installed for every test here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvJpeg::class])
class CaptureTest {
    /**
     * The server opened by the current test, kept so stop() can shut it down; null when none is
     * running.
     */
    private var api: StandInApi? = null

    @Before
    fun camera() {
        // Each test starts with camera 0 registered with a default CameraInfo, which is
        // back-facing with orientation 0.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
    }

    @After
    fun stop() {
        api?.stop()
    }

    /**
     * Grants the camera permission so capture proceeds without a prompt; the denied-permission
     * test leaves it out.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /**
     * The extra text goes after the extractors, so it must begin with a comma; the extractors'
     * pixel caps of 120000 and 40000 are what the upload checks assert.
     */
    private fun capture(extra: String = "", direction: String = "environment") = """{"name": "front", "instruction": {"text": "Show the front of your ID"},
        "button": {"label": "Take photo", "icon": "camera", "target": "action:submit"},
        "window": {"ratio": 1.6, "style": "rectangle", "overlays": [{"type": "image", "source": "id-document"}]},
        "camera": {"direction": "$direction", "video_configuration": {"width": 640, "height": 480, "frame_rate": 30}},
        "extractors": [{"type": "full", "name": "front_full", "pixels": 120000, "format": "jpeg"},
                       {"type": "overlay", "name": "front_card", "pixels": 40000}] $extra}"""

    /**
     * Starts a StandInApi serving the given directives, stores it for teardown and launches the
     * activity against it.
     */
    private fun open(vararg directives: org.json.JSONObject): BrataviaActivity =
        StandInApi(flow(*directives)).start().also { api = it }.let { launch(it).get() }

    private fun captureFragment(activity: BrataviaActivity) =
        activity.supportFragmentManager.findFragmentByTag(V1CaptureFragment::class.java.simpleName) as V1CaptureFragment

    /**
     * The Camera sits in CameraController's private "camera" field, read by reflection so frames
     * can go through its shadow.
     */
    private fun openedCamera(activity: BrataviaActivity): Camera {
        val fragment = captureFragment(activity).childFragmentManager.findFragmentById(R.id.camera_fragment) as CameraFragment
        val field = CameraController::class.java.getDeclaredField("camera").apply { isAccessible = true }
        return field.get(fragment.getCamera()!!) as Camera
    }

    @Test
    fun `a fed preview frame is captured by the button and uploaded as the outputs' images`() {
        grant()
        // The first directive captures "front" into two image outputs; the second only shows "Got
        // it", whose appearance marks that the upload went through.
        val activity = open(
            directive("action:capture:front", "[]",
                """[{"type": "image", "name": "front_full", "include_capture_method": true}, {"type": "image", "name": "front_card"}]""",
                """{"captures": [${capture()}]}"""),
            directive("action:screen:b", """[{"name": "b", "components": [{"type": "text", "text": "Got it"}]}]"""))
        waitUntil { shown(activity, "Show the front of your ID") }
        val button = withText(activity, "Take photo") as Button
        assertEquals(View.VISIBLE, button.visibility)
        assertNotNull(activity.findViewById<ImageView>(R.id.overlay_image).drawable)
        assertEquals(1.6f, activity.findViewById<WindowOverlayView>(R.id.window_overlay).ratio)

        button.performClick()
        val camera = openedCamera(activity)
        // A 640x480 YUV 4:2:0 frame: 307200 luma bytes forming a left-to-right ramp (column / 3,
        // so 0 to 213), followed by 153600 chroma bytes at the neutral 128.
        val frame = ByteArray(640 * 480 * 3 / 2) { i -> if (i < 640 * 480) (i % 640 / 3).toByte() else 128.toByte() }
        // Frames keep coming until the next screen shows, each a fresh copy so no callback shares
        // a buffer with another.
        waitUntil { shadowOf(camera).invokePreviewCallback(frame.copyOf()); shown(activity, "Got it") }

        val sent = requests(api!!, "/v0/directives/1").single()
        val bitmap = Flows.image(sent, "data-front_full")
        // The 640x480 frame has 307200 pixels, so the extractor must scale it down to its 120000
        // cap while keeping 4:3 within 0.02.
        assertTrue(bitmap.width * bitmap.height <= 120000)
        assertEquals(640.0 / 480, bitmap.width.toDouble() / bitmap.height, 0.02)
        // include_capture_method adds a capture-method part for that output, whose text here is
        // "overlay".
        assertEquals("overlay", Flows.part(sent, "capture-method-front_full")!!.getString("text"))
        val cardBitmap = Flows.image(sent, "data-front_card")
        assertTrue(cardBitmap.width * cardBitmap.height <= 40000)
    }

    @Test
    fun `a front-camera frame is uploaded upright`() {
        grant()
        // Camera 1 is added front-facing at 270 degrees; the "user" direction in the capture JSON
        // is what selects it.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        val activity = open(
            directive("action:capture:front", "[]", """[{"type": "image", "name": "front_full"}]""",
                """{"captures": [${capture(direction = "user")}]}"""),
            directive("action:screen:b", """[{"name": "b", "components": [{"type": "text", "text": "Got it"}]}]"""))
        waitUntil { shown(activity, "Show the front of your ID") }
        withText(activity, "Take photo").performClick()
        val camera = openedCamera(activity)
        // The sensor's frame has a bright left half; a front camera mounted at 270 degrees puts it at the bottom.
        val frame = ByteArray(640 * 480 * 3 / 2) { i -> (if (i >= 640 * 480) 128 else if (i % 640 < 320) 255 else 0).toByte() }
        waitUntil { shadowOf(camera).invokePreviewCallback(frame.copyOf()); shown(activity, "Got it") }

        val bitmap = Flows.image(requests(api!!, "/v0/directives/1").single(), "data-front_full")
        // Rotating the landscape frame by the mount angle makes it portrait; sampling at a quarter
        // and three quarters of the height avoids the edge between the halves.
        assertTrue(bitmap.height > bitmap.width)
        assertTrue(Color.red(bitmap.getPixel(bitmap.width / 2, bitmap.height * 3 / 4)) > 200)
        assertTrue(Color.red(bitmap.getPixel(bitmap.width / 2, bitmap.height / 4)) < 50)
    }

    /**
     * ShadowBusyCamera makes Camera.open throw, as when another app holds the camera.
     */
    @Test
    @Config(shadows = [ShadowBusyCamera::class])
    fun `a camera that cannot be opened ends the flow with the camera failure`() {
        grant()
        val activity = open(directive("action:capture:front", "[]", "[]", """{"captures": [${capture()}]}"""))
        waitUntil { shown(activity, "Show the front of your ID") }
        // The camera screen's surface comes up, as on a device, and the preview is to start on it.
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.surface_view)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        waitUntil { activity.isFinishing }
        assertEquals(ResultCode.ERROR.code, shadowOf(activity).resultCode)
        assertEquals("camera failure", shadowOf(activity).resultIntent.getStringExtra("error_reason"))
    }

    @Test
    fun `the PDF417 scan timing out shows the capture button and reports it`() {
        grant()
        // hide_button keeps the capture button hidden until the scanner's timeout of 2000 passes.
        val activity = open(directive("action:capture:front", "[]", "[]", """{"captures": [${capture(
            """, "scanners": [{"type": "pdf417", "hide_button": true, "timeout": 2000, "detect": "action:submit"}]""")}]}"""))
        waitUntil { shown(activity, "Show the front of your ID") }
        val button = activity.findViewById<Button>(R.id.capture_button)
        assertEquals(View.GONE, button.visibility)
        waitUntil { button.visibility == View.VISIBLE }
        // The failure is sent to /v0/events under Event.BARCODE_SCAN_SYSTEM_FAILURE's lowercase
        // name.
        waitUntil { requests(api!!, "/v0/events").any { it.getString("body").contains("barcode_scan_system_failure") } }
    }

    @Test
    fun `scanners without a timeout wait the default time before offering the button`() {
        grant()
        // Each round stops its server and clears api, so teardown does not stop it twice.
        for (type in listOf("pdf417", "face")) {
            val activity = open(directive("action:capture:front", "[]", "[]", """{"captures": [${capture(
                """, "scanners": [{"type": "$type", "hide_button": true, "detect": "action:submit"}]""")}]}"""))
            waitUntil { shown(activity, "Show the front of your ID") }
            val button = activity.findViewById<Button>(R.id.capture_button)
            assertEquals(View.GONE, button.visibility)
            waitUntil { button.visibility == View.VISIBLE }
            api!!.stop()
            api = null
        }
    }

    @Test
    fun `a camera screen outside the capture screen opens its camera too`() {
        grant()
        val activity = open(directive("action:screen:a", """[{"name": "a", "components": [{"type": "text", "text": "Here"}]}]"""))
        waitUntil { shown(activity, "Here") }
        val fragment = CameraFragment()
        // The fragment is shown directly with the tag "camera", not through a capture directive,
        // and must still open a camera once resumed.
        activity.showFragment(fragment, "camera")
        waitUntil { fragment.isResumed }
        assertNotNull(fragment.getCamera())
    }

    @Test
    fun `a crop narrower than the photo keeps its ratio`() {
        // A ratio of 1.0 on a 640x480 photo gives a 480x480 square; its 230400 pixels are under
        // the 1000000 cap, so no scaling follows.
        val crop = BitmapUtils.cropAndScale(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 1.0, null, 1000000)
        assertEquals(480, crop.width)
        assertEquals(480, crop.height)
    }

    @Test
    fun `a denied camera permission stops the capture and returns to the screen`() {
        val activity = open(directive("action:screen:a",
            """[{"name": "a", "components": [{"type": "button", "label": "Scan ID", "target": "action:capture:front"}]}]""",
            "[]", """{"captures": [${capture()}]}"""))
        waitUntil { shown(activity, "Scan ID") }
        withText(activity, "Scan ID").performClick()
        waitUntil { shown(activity, "Show the front of your ID") }
        assertNotNull(shadowOf(activity).lastRequestedPermission)
        // The system's answer is replayed as denied; the flow goes back to the screen that
        // launched the capture instead of finishing.
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil { shown(activity, "Scan ID") }
        assertFalse(activity.isFinishing)
        // Back on the screen now leaves the flow: it does not replay the screen the capture came from.
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(ResultCode.USER_EXIT.code, shadowOf(activity).resultCode)
        assertEquals("user exited flow", shadowOf(activity).resultIntent.getStringExtra("error_reason"))
    }
}

/** A camera held by another app: opening it fails. */
@Implements(Camera::class)
class ShadowBusyCamera : ShadowCamera() {
    companion object {
        /**
         * Robolectric routes a static method to a static shadow method, hence JvmStatic;
         * methodName ties this to Camera.open(int), which always throws under this shadow.
         */
        @JvmStatic
        @Implementation(methodName = "open")
        fun openBusy(cameraId: Int): Camera = throw RuntimeException("Fail to connect to camera service $cameraId")
    }
}
