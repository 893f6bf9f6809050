/*
 * Connects plugin calls to the Zendesk Chat SDK: execute sends each ChatAction to a private step
 * that reads named arguments from the PluginCall, calls the SDK, and rewraps any exception in that
 * action's own exception type. setContext must run before initializing or starting a chat, because
 * both use the lateinit context. The only state shared between calls is preChatFormEnabled, which
 * visitor-info updates can turn off and every chat start then combines with the caller's flag.
 */
package zallato

import android.content.Context
import android.util.Log

import errors.ChatStartException
import errors.PluginException
import errors.VisitorInfoException

import plugin.PluginCall

import config.ChatConfig

import zendesk.chat.Chat
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.chat.ChatMenuAction
import zendesk.chat.ChatProvider
import zendesk.chat.ProfileProvider
import zendesk.chat.Providers
import zendesk.chat.VisitorInfo
import zendesk.messaging.MessagingActivity

class ChatPlugin {

    private val logTag = "Zendesk Chat Plugin"
    /**
     * Reading this before setContext throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    // Turned off once visitor info was set without any name, email or phone number
    private var preChatFormEnabled = true

    fun setContext(context: Context) {
        this.context = context
    }

    @Throws(PluginException::class)
    private fun initializeChat(call: PluginCall) {

        // Runs before the key check, so it takes effect even when initialization then fails.
        ChatConfig.setEnabled(false)

        val appKey = call.argument<String>("accountKey")
        val appId = call.argument<String>("appId")

        // Rejects both null and empty values; after this check both are smart-cast to non-null
        // String for init.
        if (appKey.isNullOrEmpty() || appId.isNullOrEmpty()) {
            Log.e(logTag, "Account Key or Application ID not provided")
            throw PluginException("Account Key or Application ID not provided")
        }

        try {
            Chat.INSTANCE.init(context, appKey, appId)
        } catch (ex: Exception) {
            // Keeps only the SDK failure's localized message.
            throw PluginException(ex.localizedMessage)
        }
    }

    @Throws(VisitorInfoException::class)
    private fun updateVisitorInfo(call: PluginCall) {

        val name = call.argument<String>("name")
        val email = call.argument<String>("email")
        val phoneNumber = call.argument<String>("phoneNumber")
        // A missing department becomes an empty string, so setDepartment always receives a
        // non-null value.
        val department = call.argument<String>("department") ?: ""

        // Example: a call with only a department leaves all three empty, so the pre-chat form is
        // off for every later chat start on this instance; nothing sets it back to true.
        if (name.isNullOrEmpty() && email.isNullOrEmpty() && phoneNumber.isNullOrEmpty()) {
            this.preChatFormEnabled = false
        }

        try {
            // Safe calls mean that if the SDK returns no providers, the updates are skipped
            // without an error.
            val provider: Providers? = Chat.INSTANCE.providers()
            val profileProvider: ProfileProvider? = provider?.profileProvider()
            val chatProvider: ChatProvider? = Chat.INSTANCE.providers()?.chatProvider()

            val visitorInfo: VisitorInfo = VisitorInfo.builder()
                .withName(name).withEmail(email).withPhoneNumber(phoneNumber)
                .build()
            // No callback is passed, so the outcome of these updates is not reported back here.
            profileProvider?.setVisitorInfo(visitorInfo, null)
            chatProvider?.setDepartment(department, null)
        } catch (ex: Exception) {
            throw VisitorInfoException(ex.localizedMessage)
        }
    }

    @Throws(ChatStartException::class)
    private fun openChat(call: PluginCall) {

        // Each option left out by the caller defaults to enabled.
        val preChatFormEnabled = call.argument<Boolean>("isPreChatFormEnabled") ?: true
        val agentAvailabilityEnabled = call.argument<Boolean>("isAgentAvailabilityEnabled") ?: true
        val chatTranscriptEnabled = call.argument<Boolean>("isChatTranscriptPromptEnabled") ?: true
        val offlineFormEnabled = call.argument<Boolean>("isOfflineFormEnabled") ?: true
        val title = call.argument<String>("title") ?: "Support Chat"

        // Example: the caller passes true, but earlier visitor info had no name, email or phone,
        // so the result is false. The form shows only when both allow it.
        val preChat = this.preChatFormEnabled && preChatFormEnabled

        try {
            val builder: ChatConfiguration.Builder = ChatConfiguration.builder()

            builder
                .withAgentAvailabilityEnabled(agentAvailabilityEnabled)
                .withTranscriptEnabled(chatTranscriptEnabled)
                .withOfflineFormEnabled(offlineFormEnabled)
                .withPreChatFormEnabled(preChat)
                .withChatMenuActions(ChatMenuAction.END_CHAT)

            val chatConfig: ChatConfiguration = builder.build()
            val activityBuilder = MessagingActivity.builder().withToolbarTitle(title)
                .withEngines(ChatEngine.engine()).withBotLabelString("Support Chat")

            activityBuilder.show(context, chatConfig)
        } catch (ex: Exception) {
            throw ChatStartException(ex.localizedMessage)
        }
    }

    @Throws(ChatStartException::class, VisitorInfoException::class, PluginException::class)
    fun execute(action: ChatAction, call: PluginCall) {
        // The when covers every enum value, so no else branch is needed.
        when(action) {
            ChatAction.INITIALIZE -> this.initializeChat(call)
            ChatAction.SET_VISITOR_INFO -> this.updateVisitorInfo(call)
            ChatAction.START_CHAT -> this.openChat(call)
        }
    }
}
