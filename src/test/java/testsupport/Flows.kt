package testsupport

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import session.http.BrataviaConfig
import standin.StandInApi
import java.io.File
import java.time.Duration
import java.util.Base64

/** Test helpers: a stand-in API with a flow, the activity started against it, and view lookups. */
object Flows {
    /**
     * Resolved against the test's working directory.
     */
    val sample = File("stubs/flows/sample-flow.json")

    /** A flow of one directive per screen list given, each with [outputs]. */
    fun flow(vararg directives: JSONObject): JSONObject = JSONObject()
        .put("client_token", "test-token")
        .put("directives", JSONArray().apply { directives.forEachIndexed { i, d -> put(JSONObject().put("id", i + 1L).put("directive", d)) } })

    /**
     * extra is the base object; action, screens and outputs are put on it and replace any
     * same-named keys.
     */
    fun directive(action: String, screens: String, outputs: String = "[]", extra: String = "{}"): JSONObject =
        JSONObject(extra).put("action", action).put("screens", JSONArray(screens)).put("outputs", JSONArray(outputs))

    /** Starts the activity as a host would: ML Kit set up, a config pointing at [api]. */
    fun launch(api: StandInApi, clientToken: String = "test-token"): ActivityController<BrataviaActivity> {
        // initializeIfNeeded leaves an existing context alone, so launching several times in one
        // process is allowed.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), BrataviaActivity::class.java)
            .putExtra("config", BrataviaConfig(clientToken, api.baseUrl, api.baseUrl))
        // setup() drives the activity through create, start and resume before returning.
        return Robolectric.buildActivity(BrataviaActivity::class.java, intent).setup()
    }

    /** Runs the main looper (delayed tasks too) until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        // A wall-clock deadline, since the looper clock is advanced artificially.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Advances the paused looper's clock by 60 ms and runs the tasks that become due,
            // delayed ones included. The real sleep below lets background HTTP threads make
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
            if (condition()) return
            // The condition is checked before the deadline, so a pass on the last round still
            // counts.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first, parent before children, with the root included.
     */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The texts the activity shows now, visible views only. */
    fun texts(activity: BrataviaActivity): List<String> =
        views(activity.window.decorView).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    /**
     * Matches the whole text exactly.
     */
    fun shown(activity: BrataviaActivity, text: String) = texts(activity).contains(text)

    /**
     * Takes the last visible match in tree order; last() throws if there is none.
     */
    fun withText(activity: BrataviaActivity, text: String): TextView =
        views(activity.window.decorView).filterIsInstance<TextView>().last { it.isShown && it.text.toString() == text }

    /**
     * Only views currently shown, of type T or its subtypes.
     */
    inline fun <reified T : View> find(activity: BrataviaActivity): List<T> =
        views(activity.window.decorView).filterIsInstance<T>().filter { it.isShown }

    fun requests(api: StandInApi, path: String): List<JSONObject> =
        api.requests().let { all -> (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("path") == path } }

    /**
     * The first multipart part with that name, or null.
     */
    fun part(request: JSONObject, name: String): JSONObject? =
        request.getJSONArray("parts").let { parts -> (0 until parts.length()).map { parts.getJSONObject(it) }.firstOrNull { it.getString("name") == name } }

    /** The image uploaded in [request]'s part [name], decoded. */
    fun image(request: JSONObject, name: String): Bitmap =
        Base64.getDecoder().decode(part(request, name)!!.getString("bytes")).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
