package flow

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.Extractor
import com.bratavia.berbixverify.datatypes.ScreenAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import session.http.ResultCode
import standin.StandInApi
import testsupport.Flows
import testsupport.Flows.directive
import testsupport.Flows.find
import testsupport.Flows.flow
import testsupport.Flows.launch
import testsupport.Flows.requests
import testsupport.Flows.shown
import testsupport.Flows.waitUntil
import testsupport.Flows.withText

@RunWith(RobolectricTestRunner::class)
class FlowTest {
    private var api: StandInApi? = null

    @After
    fun stop() {
        api?.stop()
    }

    private fun start(flow: org.json.JSONObject) = StandInApi(flow).start().also { api = it }

    /**
     * Builds a one-screen JSON array string from already-serialised component strings joined by
     * commas. The name is inserted raw, so it must be JSON-safe.
     */
    private fun screen(name: String, vararg components: String) =
        """[{"name": "$name", "components": [${components.joinToString(",")}]}]"""

    /**
     * A button component string whose target is an action such as action:submit, action:fetch:… or
     * action:dismiss.
     */
    private fun button(label: String, target: String) = """{"type": "button", "label": "$label", "target": "$target"}"""

    @Test
    fun `the sample flow starts, submits the typed value and completes with SUCCESS`() {
        // The local api shadows the field; also() still stores it in the field for teardown.
        val api = StandInApi(Flows.sample).start().also { api = it }
        val controller = launch(api, "sample-client-token")
        val activity = controller.get()
        waitUntil { shown(activity, "What is your name?") }
        assertTrue(shown(activity, "Verify your identity"))

        // single() also asserts the sample's first screen has exactly one text field.
        find<EditText>(activity).single().setText("Ada Lovelace")
        withText(activity, "Continue").performClick()
        waitUntil { shown(activity, "Thank you") }
        // Exactly one submit of directive 1 is expected; its part full_name carries the typed
        // text.
        val submit = requests(api, "/v0/directives/1").single()
        assertEquals("Ada Lovelace", Flows.part(submit, "full_name")!!.getString("text"))
        // The session's token is sent back as a bearer authorization header.
        assertEquals("Bearer ${api.token}", submit.getString("authorization"))

        // Recreation brings the shown directive back without a new session.
        controller.recreate()
        waitUntil { shown(controller.get(), "Thank you") }
        // Still one session request after recreation.
        assertEquals(1, requests(api, "/v0/session").size)

        withText(controller.get(), "Finish").performClick()
        waitUntil { controller.get().isFinishing }
        assertEquals(ResultCode.SUCCESS.code, shadowOf(controller.get()).resultCode)
        // Events are posted in the background after finishing, so the test waits for them before
        // reading.
        waitUntil { requests(api, "/v0/events").isNotEmpty() }
        assertTrue(requests(api, "/v0/events")[0].getString("body").contains("create_session_start"))
    }

    @Test
    fun `an API error keeps the current directive`() {
        // Screen a submits with a declared output never_entered that no component fills. Screen b
        // is what a successful submit would show.
        val api = start(flow(
            directive("action:screen:a", screen("a", """{"type": "text", "text": "First"}""", button("Send", "action:submit")),
                """[{"type": "string", "name": "never_entered"}]"""),
            directive("action:screen:b", screen("b", """{"type": "text", "text": "Second"}"""))))
        val activity = launch(api).get()
        waitUntil { shown(activity, "First") }
        withText(activity, "Send").performClick()
        // The submit request is made, so anything that follows is the activity's reaction to the
        // answer.
        waitUntil { requests(api, "/v0/directives/1").isNotEmpty() }
        // Waits for both the text and the Send button, so the check runs on screen a as shown
        // after the answer.
        waitUntil { shown(activity, "First") && find<Button>(activity).any { it.text == "Send" } }
        assertTrue(!shown(activity, "Second"))
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun `a photo's EXIF data is uploaded with it`() {
        val api = start(flow(
            directive("action:screen:a", screen("a", button("Send", "action:submit")),
                """[{"type": "image", "name": "front", "include_exif": true}]"""),
            directive("action:screen:b", screen("b", """{"type": "text", "text": "Second"}"""))))
        val activity = launch(api).get()
        waitUntil { shown(activity, "Send") }
        // Three bytes stand in for the photo, since only the EXIF map is inspected. exifData is
        // the value expected in the upload.
        val photo = CapturedPhoto("front", byteArrayOf(1, 2, 3), Extractor("jpeg", null, "front", 1000, null, null, null),
            exifData = mapOf("Make" to "Acme"))
        // Feeds the capture straight into the V1 manager for screen a, as a camera result would
        // arrive.
        activity.getV1Manager()!!.onCapture(ScreenAction("a"), CapturedPhotos(listOf(photo)))
        waitUntil { shown(activity, "Send") }
        withText(activity, "Send").performClick()
        waitUntil { shown(activity, "Second") }
        // The EXIF map goes up as JSON text in a part named exif- plus the output name.
        assertEquals("""{"Make":"Acme"}""", Flows.part(requests(api, "/v0/directives/1").single(), "exif-front")!!.getString("text"))
    }

    @Test
    fun `fetch loads the directive of its resource`() {
        val api = StandInApi(flow(
            directive("action:screen:a", screen("a", button("Help", "action:fetch:help"))),
            directive("action:screen:h", screen("h", """{"type": "text", "text": "Help text"}"""))
        ).also { it.getJSONArray("directives").getJSONObject(1).put("resource", "help") }).start().also { api = it }
        val activity = launch(api).get()
        waitUntil { shown(activity, "Help") }
        withText(activity, "Help").performClick()
        waitUntil { shown(activity, "Help text") }
        // The fetch request names the resource in its query.
        assertEquals("help", requests(api, "/v0/fetch-directive").single().getJSONObject("query").getString("resource"))
    }

    @Test
    fun `dismiss asks first, then ends with USER_EXIT`() {
        val api = start(flow(directive("action:screen:a", screen("a", button("Leave", "action:dismiss")))))
        val activity = launch(api).get()
        waitUntil { shown(activity, "Leave") }
        withText(activity, "Leave").performClick()
        // The confirmation dialog is posted rather than shown at once, so the test waits for it.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Tapping dismiss alone does not finish; only the positive button does.
        assertTrue(!activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(ResultCode.USER_EXIT.code, shadowOf(activity).resultCode)
        assertEquals("user exited flow", shadowOf(activity).resultIntent.getStringExtra("error_reason"))
    }

    @Test
    fun `Back asks to confirm and ends with USER_EXIT`() {
        val api = start(flow(directive("action:screen:a", screen("a", """{"type": "text", "text": "Here"}"""))))
        val activity = launch(api).get()
        waitUntil { shown(activity, "Here") }
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(ResultCode.USER_EXIT.code, shadowOf(activity).resultCode)
    }

    @Test
    fun `a refused session ends with ERROR and its reason, and the error reaches the API`() {
        val api = start(flow(directive("action:screen:a", screen("a"))))
        // "wrong-token" differs from the flow's "test-token", so the session is refused.
        val activity = launch(api, "wrong-token").get()
        waitUntil { activity.isFinishing }
        assertEquals(ResultCode.ERROR.code, shadowOf(activity).resultCode)
        // error_reason carries the structured error built from the API's 401 answer.
        assertEquals("Structured Error: code: 401, message: The client token is not valid.",
            shadowOf(activity).resultIntent.getStringExtra("error_reason"))
        // The failure is also reported to /v0/mobile-errors with the status code in its body.
        waitUntil { requests(api, "/v0/mobile-errors").isNotEmpty() }
        assertTrue(requests(api, "/v0/mobile-errors")[0].getString("body").contains("401"))
        // ERROR's code is Activity.RESULT_FIRST_USER, distinct from RESULT_OK and RESULT_CANCELED.
        assertEquals(Activity.RESULT_FIRST_USER, ResultCode.ERROR.code)
    }
}
