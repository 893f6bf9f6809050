package screens

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.form.BreadcrumbView
import app.form.IconButtonView
import app.form.MultiChoiceSpinner
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.Extractor
import com.bratavia.berbixverify.datatypes.OutputConstraint
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.datatypes.StringOutput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private var api: StandInApi? = null

    @After
    fun stop() {
        api?.stop()
    }

    private fun open(vararg directives: org.json.JSONObject) =
        StandInApi(flow(*directives)).start().also { api = it }.let { launch(it).get() }

    /**
     * Requires the text to be Spanned with exactly one ClickableSpan, and calls its onClick
     * directly as a tap would.
     */
    private fun clickLink(view: TextView) {
        val text = view.text as android.text.Spanned
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).single().onClick(view)
    }

    @Test
    fun `a text's markdown link performs its action`() {
        // The markdown "Read [more](action:screen:b)" renders as "Read more", with the link going
        // to screen b of the same directive.
        val activity = open(directive("action:screen:a", """[
            {"name": "a", "components": [{"type": "text", "text": "Read [more](action:screen:b)"}]},
            {"name": "b", "components": [{"type": "text", "text": "More here"}]}]"""))
        waitUntil { shown(activity, "Read more") }
        clickLink(withText(activity, "Read more"))
        waitUntil { shown(activity, "More here") }
    }

    @Test
    fun `a button submits the text field, radio choice, dropdowns and icon button value`() {
        val activity = open(
            directive("action:screen:a", """[{"name": "a", "components": [
                {"type": "text_field", "name": "city", "label": "City"},
                {"type": "radio_button", "name": "color", "value": "red", "label": "Red"},
                {"type": "radio_button", "name": "color", "value": "blue", "label": "Blue"},
                {"type": "dropdown", "name": "size", "items": [{"label": "S", "value": "s"}, {"label": "L", "value": "l"}]},
                {"type": "dropdown", "name": "langs", "multi": true, "label": "Languages",
                 "items": [{"label": "English", "value": "en"}, {"label": "French", "value": "fr"}]},
                {"type": "icon_button", "name": "doc", "value": "passport", "icon": "passport", "label": "Passport", "target": "action:submit"}]}]""",
                """[{"type": "string", "name": "city"}, {"type": "string", "name": "color"}, {"type": "string", "name": "size"},
                    {"type": "string[]", "name": "langs"}, {"type": "string", "name": "doc"}]"""),
            directive("action:screen:b", """[{"name": "b", "components": [{"type": "text", "text": "Sent"}]}]"""))
        waitUntil { shown(activity, "City") }
        find<EditText>(activity).single().setText("Lyon")
        // Red, then Blue: the submitted color is "blue", so the group keeps only the last checked
        // button.
        find<RadioButton>(activity).first { it.text == "Red" }.isChecked = true
        find<RadioButton>(activity).first { it.text == "Blue" }.isChecked = true
        // The plain dropdown is picked out by excluding MultiChoiceSpinner; index 1 is "L", sent
        // as "l".
        find<Spinner>(activity).first { it !is MultiChoiceSpinner }.setSelection(1)
        // The multi-choice dropdown opens a list dialog. Item 1 is French, and the positive button
        // confirms the choice.
        find<MultiChoiceSpinner>(activity).single().performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView, 1, 1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Tapping the icon submits, because the icon button's target is action:submit and its
        // value fills output "doc".
        find<IconButtonView>(activity).single().iconButtonIcon.performClick()
        waitUntil { shown(activity, "Sent") }

        val sent = requests(api!!, "/v0/directives/1").single()
        fun text(name: String) = Flows.part(sent, name)!!.getString("text")
        assertEquals("Lyon", text("city"))
        assertEquals("blue", text("color"))
        assertEquals("l", text("size"))
        // A string[] output is sent as JSON array text.
        assertEquals("[\"fr\"]", text("langs"))
        assertEquals("passport", text("doc"))
    }

    @Test
    fun `an empty required field sends nothing and shows the directive's message`() {
        // city must not be empty, and constraints_not_met supplies the toast text.
        val activity = open(directive("action:screen:a", """[{"name": "a", "components": [
                {"type": "text_field", "name": "city", "label": "City"},
                {"type": "button", "label": "Send", "target": "action:submit"}]}]""",
            """[{"type": "string", "name": "city", "constraints": ["not_empty"]}]""",
            """{"messages": {"constraints_not_met": "Please fill in every field."}}"""))
        waitUntil { shown(activity, "Send") }
        withText(activity, "Send").performClick()
        // Pumps the looper once, about 60 ms, so any toast or request the click posted has run
        // before the assertions.
        Flows.waitUntil { true }
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast())
        assertTrue(requests(api!!, "/v0/directives/1").isEmpty())
        assertTrue(shown(activity, "Send"))
        // The invalid field is marked by swapping its background resource.
        assertEquals(R.drawable.text_field_background_invalid,
            org.robolectric.Shadows.shadowOf(find<EditText>(activity).single().background).createdFromResId)
    }

    @Test
    fun `constraints judge dates and emptiness`() {
        // Today's date in the same yyyy-MM-dd form the date constraints parse.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // A string output named "d" carrying the given constraints.
        fun output(vararg c: OutputConstraint) = StringOutput("d", null, c.toList())
        // Whitespace-only text fails NOT_EMPTY, and so does an empty list.
        assertFalse(ScreenController.check(output(OutputConstraint.NOT_EMPTY), " "))
        assertFalse(ScreenController.check(output(OutputConstraint.NOT_EMPTY), emptyList<String>()))
        // An empty string passes FORMATTED_DATE; only NOT_EMPTY rejects emptiness.
        assertTrue(ScreenController.check(output(OutputConstraint.FORMATTED_DATE), ""))
        // Month 13 is rejected, while single-digit month and day ("2020-1-5") are accepted.
        assertFalse(ScreenController.check(output(OutputConstraint.FORMATTED_DATE), "2020-13-01"))
        assertTrue(ScreenController.check(output(OutputConstraint.FORMATTED_DATE), "2020-1-5"))
        // 1850 is outside the sane range; PAST_DATE accepts 1990 and rejects 2999.
        assertFalse(ScreenController.check(output(OutputConstraint.SANE_DATE), "1850-01-01"))
        assertTrue(ScreenController.check(output(OutputConstraint.PAST_DATE), "1990-06-15"))
        assertFalse(ScreenController.check(output(OutputConstraint.PAST_DATE), "2999-01-01"))
        // Today passes SANE_DATE and FORMATTED_DATE together.
        assertTrue(ScreenController.check(output(OutputConstraint.SANE_DATE, OutputConstraint.FORMATTED_DATE), today))
        // No output and no value passes.
        assertTrue(ScreenController.check(null, null))
    }

    @Test
    fun `an image shows the captured photo of its name, else its fallback`() {
        // The image takes its picture from the capture named "front" and shows the camera icon
        // until one exists.
        val activity = open(directive("action:screen:a", """[{"name": "a", "components": [
                {"type": "image", "source": "capture:front", "fallback": "icon:camera"}]}]"""))
        waitUntil { find<ImageView>(activity).isNotEmpty() }
        // Before any capture, the drawable is the fallback icon, not a bitmap.
        assertFalse(find<ImageView>(activity).single().drawable is BitmapDrawable)

        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val photo = CapturedPhoto("front", bytes, Extractor("jpeg", null, "front", 1000, null, null, null))
        // A 40×30 capture named "front" arrives for screen a.
        activity.getV1Manager()!!.onCapture(ScreenAction("a"), CapturedPhotos(listOf(photo)))
        // singleOrNull, since the view can be rebuilt while the capture is applied.
        waitUntil { find<ImageView>(activity).singleOrNull()?.drawable is BitmapDrawable }
        assertEquals(40, (find<ImageView>(activity).single().drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun `rows, alerts, spacers, breadcrumbs and icons render, unknown types are skipped`() {
        // "hologram" is not a known type and is expected to be skipped without breaking the
        // screen.
        val activity = open(directive("action:screen:a", """[{"name": "a", "components": [
                {"type": "row", "components": [{"type": "text", "text": "Left"}, {"type": "text", "text": "Right"}]},
                {"type": "alert", "style": "danger", "components": [{"type": "text", "text": "Careful"}]},
                {"type": "optional_alert", "style": "success", "components": [{"type": "text", "text": "Optional"}]},
                {"type": "spacer", "style": "plain"},
                {"type": "breadcrumbs", "items": [{"counter": "1", "label": "Start", "state": "done"}, {"counter": "2", "label": "ID", "state": "active"}]},
                {"type": "icon", "icon": "lock", "size": "small"},
                {"type": "hologram"}]}]"""))
        waitUntil { shown(activity, "Careful") }
        val left = withText(activity, "Left")
        // Row children share one parent view.
        assertEquals(left.parent, withText(activity, "Right").parent)
        assertTrue(shown(activity, "Optional") && shown(activity, "Start") && shown(activity, "ID"))
        // The breadcrumbs keep their content's height: the screen's spare height is not theirs.
        val crumbs = find<BreadcrumbView>(activity).single()
        // The breadcrumb view is as tall as its tallest child.
        assertEquals((0 until crumbs.childCount).maxOf { crumbs.getChildAt(it).height }, crumbs.height)
        // Tapping the optional alert's close mark hides it.
        withText(activity, "\u2715").performClick()
        assertFalse(shown(activity, "Optional"))
        // The icon is the last ImageView in the tree, as it is the last rendered component.
        val icon = find<ImageView>(activity).last()
        // Size "small" maps to the icon_size_small dimension.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.icon_size_small), icon.layoutParams.width)
    }

    @Test
    fun `a footer link performs its action and a header logo is downloaded`() {
        val activity = open(directive("action:screen:a", """[
            {"name": "a", "header": {"left": {"logo": "/logo.png", "text": "Brand"}, "right": {"badge": "Beta"}},
             "footer": {"center": "Stuck? [Get help](action:screen:help)"}, "components": [{"type": "text", "text": "Main"}]},
            {"name": "help", "components": [{"type": "text", "text": "Help screen"}]}]"""))
        waitUntil { shown(activity, "Main") }
        val brand = activity.findViewById<TextView>(R.id.bratavia_header_left)
        // The logo downloads in the background and ends up as the header's left compound drawable.
        waitUntil { brand.compoundDrawables[0] is BitmapDrawable }
        assertEquals("Beta", activity.findViewById<TextView>(R.id.bratavia_header_right).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bratavia_header).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bratavia_footer).visibility)
        // The footer link works like a text link.
        clickLink(activity.findViewById(R.id.bratavia_footer_center))
        waitUntil { shown(activity, "Help screen") }
    }
}
