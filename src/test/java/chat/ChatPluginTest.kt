/*
 * Tests the chat plug-in under Robolectric by calling execute with an action and a PluginCall map,
 * then checking either the chat SDK's Chat.INSTANCE state or the intent the plug-in started. Two
 * tests start a chat, and both read the outcome through startedChat, which takes the next intent
 * from the application's shadow queue. The visitor-info test runs INITIALIZE before
 * SET_VISITOR_INFO and before reading the provider back from Chat.INSTANCE.
 */
package chat

import errors.PluginException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plugin.PluginCall
import zallato.ChatAction
import zallato.ChatPlugin
import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.messaging.MessagingActivity

@RunWith(RobolectricTestRunner::class)
class ChatPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val plugin = ChatPlugin().apply { setContext(app) }

    /**
     * Pops the next started activity from the shadow application and asserts it is
     * MessagingActivity. It then returns the title extra and the configuration extra. Each call
     * consumes one intent, so calls must pair in order with START_CHAT executions.
     */
    private fun startedChat(): Pair<String?, ChatConfiguration> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MessagingActivity::class.java.name, intent.component!!.className)
        // getSerializableExtra(String) is deprecated on newer API levels; the suppression covers
        // the whole return expression.
        @Suppress("DEPRECATION")
        return intent.getStringExtra(MessagingActivity.EXTRA_TITLE) to
            intent.getSerializableExtra(MessagingActivity.EXTRA_CONFIGURATION) as ChatConfiguration
    }

    @Test
    fun `initialize needs both keys and hands them to the SDK`() {
        // An accountKey without appId is rejected with the exact message checked below.
        val missing = assertThrows(PluginException::class.java) {
            plugin.execute(ChatAction.INITIALIZE, PluginCall(mapOf("accountKey" to "acc")))
        }
        assertEquals("Account Key or Application ID not provided", missing.message)
        // An empty accountKey counts as missing even when appId is present.
        assertThrows(PluginException::class.java) {
            plugin.execute(ChatAction.INITIALIZE, PluginCall(mapOf("accountKey" to "", "appId" to "app")))
        }
        // With both keys present, they are stored on the SDK singleton.
        plugin.execute(ChatAction.INITIALIZE, PluginCall(mapOf("accountKey" to "acc", "appId" to "app")))
        assertEquals("acc", Chat.INSTANCE.accountKey)
        assertEquals("app", Chat.INSTANCE.appId)
    }

    @Test
    fun `start chat opens the chat screen with the title and flags given, defaults when absent`() {
        // Only the offline-form flag is given. The assertions below show that the pre-chat,
        // transcript and agent-availability flags default to true.
        plugin.execute(ChatAction.START_CHAT, PluginCall(mapOf("title" to "Help", "isOfflineFormEnabled" to false)))
        val (title, config) = startedChat()
        assertEquals("Help", title)
        assertFalse(config.offlineFormEnabled)
        assertTrue(config.preChatFormEnabled && config.transcriptEnabled && config.agentAvailabilityEnabled)

        // An empty map falls back to the "Support Chat" title.
        plugin.execute(ChatAction.START_CHAT, PluginCall(emptyMap()))
        assertEquals("Support Chat", startedChat().first)
    }

    @Test
    fun `visitor info without name, email and phone turns the pre-chat form off`() {
        plugin.execute(ChatAction.INITIALIZE, PluginCall(mapOf("accountKey" to "acc", "appId" to "app")))
        // An empty name with no email or phone, but a department; the department still reaches the
        // chat provider.
        plugin.execute(ChatAction.SET_VISITOR_INFO, PluginCall(mapOf("name" to "", "department" to "billing")))
        assertEquals("billing", Chat.INSTANCE.providers()!!.chatProvider().department)
        // The pre-chat form is requested, yet the configuration comes out with it off because no
        // name, email or phone was set.
        plugin.execute(ChatAction.START_CHAT, PluginCall(mapOf("isPreChatFormEnabled" to true)))
        assertFalse(startedChat().second.preChatFormEnabled)
    }
}
