package pickfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.bratavia.berbixverify.activities.BrataviaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.StandInApi
import testsupport.Flows
import testsupport.Flows.directive
import testsupport.Flows.flow
import testsupport.Flows.launch
import testsupport.Flows.requests
import testsupport.Flows.shown
import testsupport.Flows.waitUntil
import testsupport.Flows.withText
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickFileTest {
    private var api: StandInApi? = null

    @After
    fun stop() {
        api?.stop()
    }

    /**
     * Capture "doc" submits once a file is picked, runs a PDF417 scanner and a full extractor into
     * output "photo". It defines the file_processing_fail message the cancel test expects. Output
     * "photo" asks for its capture method, and directive b shows "Uploaded" once the submit
     * succeeds.
     */
    private fun open(): BrataviaActivity = StandInApi(flow(
        directive("action:screen:a",
            """[{"name": "a", "components": [{"type": "button", "label": "Add photo", "target": "action:pick_file:doc"}]}]""",
            """[{"type": "image", "name": "photo", "include_capture_method": true}]""",
            """{"messages": {"file_processing_fail": "That photo did not work."},
                "captures": [{"name": "doc", "pick_file": "action:submit",
                  "scanners": [{"type": "pdf417", "detect": "action:submit"}],
                  "extractors": [{"type": "full", "name": "photo", "pixels": 100000}]}]}"""),
        directive("action:screen:b", """[{"name": "b", "components": [{"type": "text", "text": "Uploaded"}]}]"""))
    ).start().also { api = it }.let { launch(it).get() }

    /**
     * A blank ARGB bitmap of the given size, encoded as JPEG at quality 90.
     */
    private fun jpeg(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** Taps the screen's button and returns the request it made of another app. */
    private fun pick(activity: BrataviaActivity): Intent {
        waitUntil { shown(activity, "Add photo") }
        withText(activity, "Add photo").performClick()
        // The start for result can be posted later, so the test waits until one is queued before
        // taking it.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun uploaded(): Bitmap {
        // Exactly one submit is expected.
        val sent = requests(api!!, "/v0/directives/1").single()
        // Photos that come from a pick are tagged file_upload in the capture-method part.
        assertEquals("file_upload", Flows.part(sent, "capture-method-photo")!!.getString("text"))
        return Flows.image(sent, "data-photo")
    }

    @Test
    fun `with the camera permission the camera app's photo is rotated per its EXIF and uploaded`() {
        // Granted before open, so the pick chooses the camera app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        val request = pick(activity)
        // The camera is asked to write into a URI served by the library's file provider.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        @Suppress("DEPRECATION")
        assertEquals("com.bratavia.berbixverify.bratavia.fileprovider",
            (request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))!!.authority)

        // The camera app writes its photo, turned a quarter, into the file it was given.
        activity.currentPhotoFile.writeBytes(jpeg(60, 40))
        // Marks the written JPEG as needing a 90-degree turn.
        ExifInterface(activity.currentPhotoFile.absolutePath).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        // No data intent: a camera result is read from the file it was given.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        waitUntil { shown(activity, "Uploaded") }
        val photo = uploaded()
        // The 60×40 photo turned a quarter comes out 40 wide and 60 high.
        assertEquals(40 to 60, photo.width to photo.height)
    }

    /** The PDF417 scanner the capture asks for times out here, so the photo goes without a barcode. */
    @Test
    fun `without it the gallery's photo is scanned and uploaded`() {
        // No permission is granted here, so the pick goes to the gallery.
        val activity = open()
        val request = pick(activity)
        assertEquals(Intent.ACTION_PICK, request.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // Makes the content resolver return these JPEG bytes for the picked URI.
        shadowOf(activity.contentResolver).registerInputStream(picked, jpeg(50, 30).inputStream())
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(picked))
        waitUntil { shown(activity, "Uploaded") }
        // No EXIF orientation, so the 50×30 size is kept.
        assertEquals(50 to 30, uploaded().let { it.width to it.height })
    }

    @Test
    fun `a cancelled pick shows the directive's message and keeps the screen`() {
        val activity = open()
        // A cancelled result with no data.
        shadowOf(activity).receiveResult(pick(activity), Activity.RESULT_CANCELED, null)
        waitUntil { shown(activity, "Add photo") }
        // The toast uses the directive's file_processing_fail text.
        assertEquals("That photo did not work.", ShadowToast.getTextOfLatestToast())
        // Nothing was submitted.
        assertTrue(requests(api!!, "/v0/directives/1").isEmpty())
    }
}
