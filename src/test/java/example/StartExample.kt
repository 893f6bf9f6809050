package example

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInApi
import testsupport.Flows
import java.io.File

/**
 * The start, as a host runs it: the API stand-in serves a flow, BrataviaActivity starts with a
 * config pointing at it, and what its first screen shows is printed. Not in the default test run:
 * mvn -q test -Dtest=StartExample [-Dflow=path/to/flow.json]
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val file = File(System.getProperty("flow") ?: Flows.sample.path)
        val api = StandInApi(file).start()
        try {
            println("API stand-in at ${api.baseUrl}, flow ${file.path}")
            val activity = Flows.launch(api, JSONObject(file.readText()).optString("client_token")).get()
            Flows.waitUntil { activity.isFinishing || Flows.texts(activity).any { it.isNotBlank() } }
            if (activity.isFinishing) {
                val shadow = org.robolectric.Shadows.shadowOf(activity)
                println("The flow ended: result ${shadow.resultCode}, ${shadow.resultIntent?.getStringExtra("error_reason")}")
                return
            }
            println("The first screen shows:")
            Flows.texts(activity).filter { it.isNotBlank() }.forEach { println("  $it") }
        } finally {
            api.stop()
        }
    }
}
