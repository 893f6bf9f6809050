/*
 * Drives ChatPlugin through the calls a hybrid host would make and prints the outcome instead of
 * asserting. It fails one initialize on purpose, then initializes, sets visitor info, starts a
 * chat and dumps the extras of the started intent.
 */
package example

import errors.PluginException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plugin.PluginCall
import zallato.ChatAction
import zallato.ChatPlugin
import zendesk.messaging.MessagingActivity

/**
 * The chat plug-in as a hybrid-app host drives it: three execute calls, then what came back.
 * Not in the default test run: mvn -q test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner::class)
class ChatExample {
    @Test
    fun chat() {
        val context = RuntimeEnvironment.getApplication()
        val plugin = ChatPlugin()
        plugin.setContext(context)
        // accountKey alone throws PluginException. The exception is caught and printed so the run
        // goes on to the valid calls.
        try {
            plugin.execute(ChatAction.INITIALIZE, PluginCall(mapOf("accountKey" to "my-account")))
        } catch (e: PluginException) {
            println("initialize without appId: PluginException: ${e.message}")
        }
        // A second initialize with both keys, which later calls rely on.
        plugin.execute(ChatAction.INITIALIZE, PluginCall(mapOf("accountKey" to "my-account", "appId" to "my-app")))
        plugin.execute(ChatAction.SET_VISITOR_INFO, PluginCall(mapOf("name" to "Ada", "email" to "ada@example.org")))
        plugin.execute(ChatAction.START_CHAT, PluginCall(mapOf("title" to "Talk to us", "isOfflineFormEnabled" to false)))
        // Takes the intent START_CHAT fired from the shadow application's queue of started
        // activities.
        val intent = shadowOf(context).nextStartedActivity
        println("started ${intent.component?.className}")
        println("  title: ${intent.getStringExtra(MessagingActivity.EXTRA_TITLE)}")
        // The bot label and engines were not passed in any call. They are printed as the intent
        // holds them, which may be null.
        println("  bot label: ${intent.getStringExtra(MessagingActivity.EXTRA_BOT_LABEL)}")
        @Suppress("DEPRECATION")
        println("  engines: ${intent.getSerializableExtra(MessagingActivity.EXTRA_ENGINES)}")
        @Suppress("DEPRECATION")
        println("  configuration: ${intent.getSerializableExtra(MessagingActivity.EXTRA_CONFIGURATION)}")
    }
}
