/*
 * Checks, under Robolectric, that the activity starts from a config in its "config" extra and that
 * directive JSON parses into the right classes. The first test only looks at the views right after
 * setup. The second builds a SessionApi solely for its Moshi instance and parses one directive
 * that uses many component, output and action forms. It also checks that unknown types fall back
 * to base classes or markers rather than failing the parse.
 */
package build

import android.content.Intent
import android.view.View
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.bratavia.berbixverify.adapters.BrataviaDateAdapter
import com.bratavia.berbixverify.datatypes.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.http.BrataviaConfig
import session.http.SessionApi
import verify.VerifyDelegate
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test
    fun `the activity starts from a config and shows its loading layout`() {
        // The config goes in under the "config" key, where the activity reads it; BrataviaConfig
        // is Serializable, so putExtra accepts it.
        val intent = Intent(RuntimeEnvironment.getApplication(), BrataviaActivity::class.java)
            .putExtra("config", BrataviaConfig("token", "http://127.0.0.1:9"))
        // setup() runs the activity through create, start and resume, so the views checked below
        // are in their first shown state.
        val activity = Robolectric.buildActivity(BrataviaActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bratavia_loading_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bratavia_header).visibility)
    }

    @Test
    fun `a directive with every component, output and action parses into its classes`() {
        // A delegate that ignores every call: the API is built only to reach its moshi, and this
        // test sends no request through it.
        val api = SessionApi(object : VerifyDelegate {
            override fun trackEvent(event: session.http.Event) {}
            override fun launchDirective(directive: DirectiveResponse, theme: V1Theme?) {}
        }, "test", Locale.US, BrataviaConfig("token"))
        // A response holding many component, output and action forms, plus unknowns ("video",
        // "hologram", "bogus") whose fallbacks are checked below.
        val json = """{"id": 7, "directive": {"action": "action:screen:a",
          "outputs": [{"type": "string", "name": "s", "constraints": ["not_empty", "past_date"]},
                      {"type": "image", "name": "i", "include_extra": true},
                      {"type": "string[]", "name": "m"}, {"type": "video", "name": "v"}],
          "screens": [{"name": "a", "padding": "high", "components": [
            {"type": "text", "style": "title", "text": "t", "alignment": "center"},
            {"type": "icon", "icon": "passport", "size": "large", "color": "#f00"},
            {"type": "image", "source": "capture:front", "fallback": "icon:camera", "max_height": 80},
            {"type": "row", "components": [{"type": "spacer", "style": "plain"}]},
            {"type": "alert", "style": "danger", "components": []},
            {"type": "optional_alert", "style": "success", "components": []},
            {"type": "breadcrumbs", "items": [{"counter": "1", "label": "x", "state": "active"}]},
            {"type": "button", "label": "b", "target": "action:submit", "alternate_target": "action:capture:front"},
            {"type": "icon_button", "name": "n", "value": "v", "icon": "phone", "target": "action:fetch:r"},
            {"type": "text_field", "name": "s", "input_type": "date"},
            {"type": "radio_button", "name": "r", "value": "1"},
            {"type": "dropdown", "name": "m", "multi": true, "items": [{"label": "A", "value": "a"}]},
            {"type": "hologram"}]}],
          "captures": [{"name": "front", "pick_file": "action:pick_file:front", "timeout": "action:dismiss",
            "scanners": [{"type": "pdf417", "detect": "action:complete", "reset": "bogus"}]}]}}"""
        val response = api.moshi.adapter(DirectiveResponse::class.java).fromJson(json)!!
        val directive = response.directive!!
        assertEquals(7L, response.id)
        // Outputs are mapped by "type": "string" to StringOutput, "image" to ImageOutput and
        // "string[]" to StringArrayOutput, while "video" falls back to the base Output class.
        assertEquals(listOf(StringOutput::class, ImageOutput::class, StringArrayOutput::class, Output::class),
            directive.outputs!!.map { it::class })
        assertEquals(OutputType.UNKNOWN, directive.outputs!![3].type)
        assertEquals(listOf(OutputConstraint.NOT_EMPTY, OutputConstraint.PAST_DATE), (directive.outputs!![0] as StringOutput).constraints)
        val components = directive.screens!![0].components
        assertEquals(listOf(TextComponent::class, IconComponent::class, ImageComponent::class, RowComponent::class,
            AlertComponent::class, OptionalAlertcomponent::class, BreadcrumbComponent::class, ButtonComponent::class,
            IconButtonComponent::class, TextFieldComponent::class, RadioButtonComponent::class, DropdownComponent::class,
            Component::class), components.map { it::class })
        // The "hologram" entry, a type no class matches, becomes a plain Component with type
        // UNKNOWN instead of failing the parse.
        assertEquals(BrataviaComponentType.UNKNOWN, components.last().type)
        // The short colour "#f00" comes out as the opaque ARGB int 0xFFFF0000, so each hex digit
        // is doubled and full alpha is added.
        assertEquals(0xFFFF0000.toInt(), (components[1] as IconComponent).color)
        assertEquals("capture", (components[2] as ImageComponent).source!!.type)
        val button = components[7] as ButtonComponent
        assertEquals(ActionType.SUBMIT, button.target!!.actionType)
        // An action string such as "action:capture:front" is split into a typed action, here a
        // CaptureAction whose capture is "front".
        assertEquals("front", (button.alternateTarget as CaptureAction).capture)
        assertEquals("r", ((components[8] as IconButtonComponent).target as FetchAction).resource)
        assertEquals("a", (directive.action as ScreenAction).screenName)
        val capture = directive.captures!![0]
        assertEquals("front", (capture.pickFile as PickFileAction).capture)
        assertEquals(ActionType.DISMISS, capture.timeout!!.actionType)
        assertEquals(ActionType.COMPLETE, capture.scanners!![0].detect!!.actionType)
        // The scanner's reset "bogus" is not an action string, so it parses to MALFORMED rather
        // than throwing.
        assertEquals(ActionType.MALFORMED, capture.scanners!![0].reset!!.actionType)
        assertTrue((components[11] as DropdownComponent).multi)
        // A date is written in the form it is read back from.
        val date = Date(1714559400000)
        assertEquals(date, BrataviaDateAdapter().run { fromJson(toJson(date)!!) })
    }
}
