// Stand-in for the chat SDK (not served): keeps what the chat plug-in gives it, locally.
package zendesk.chat

import android.content.Context
import java.io.Serializable

class Chat private constructor() {
    var accountKey: String? = null
        private set
    var appId: String? = null
        private set
    private var providers: Providers? = null

    /** Sets the SDK up for an account; providers are available from then on. */
    fun init(context: Context, accountKey: String, appId: String) {
        require(accountKey.isNotBlank() && appId.isNotBlank()) { "account key and app id are required" }
        this.accountKey = accountKey
        this.appId = appId
        providers = Providers()
    }

    fun providers(): Providers? = providers

    companion object {
        @JvmField
        val INSTANCE = Chat()
    }
}

class Providers {
    private val profileProvider = ProfileProvider()
    private val chatProvider = ChatProvider()
    fun profileProvider(): ProfileProvider = profileProvider
    fun chatProvider(): ChatProvider = chatProvider
}

class ProfileProvider {
    var visitorInfo: VisitorInfo? = null
        private set

    /**
     * Stores the info on this object and runs the callback at once, before returning; the SDK's
     * method takes a ZendeskCallback and passes the info on to the chat service.
     */
    fun setVisitorInfo(visitorInfo: VisitorInfo, callback: (() -> Unit)?) {
        this.visitorInfo = visitorInfo
        callback?.invoke()
    }
}

class ChatProvider {
    var department: String? = null
        private set

    /**
     * Like setVisitorInfo here, this stores the department locally and runs the callback at once,
     * where the SDK hands the department to the chat service.
     */
    fun setDepartment(department: String, callback: (() -> Unit)?) {
        this.department = department
        callback?.invoke()
    }
}

data class VisitorInfo(val name: String?, val email: String?, val phoneNumber: String?) {
    class Builder {
        private var name: String? = null
        private var email: String? = null
        private var phoneNumber: String? = null
        fun withName(name: String?) = apply { this.name = name }
        fun withEmail(email: String?) = apply { this.email = email }
        fun withPhoneNumber(phoneNumber: String?) = apply { this.phoneNumber = phoneNumber }
        fun build() = VisitorInfo(name, email, phoneNumber)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

enum class ChatMenuAction { END_CHAT }

/** The flags a chat screen starts with. */
data class ChatConfiguration(
    val agentAvailabilityEnabled: Boolean,
    val transcriptEnabled: Boolean,
    val offlineFormEnabled: Boolean,
    val preChatFormEnabled: Boolean,
    val chatMenuActions: List<ChatMenuAction>
) : Serializable {
    class Builder {
        private var agentAvailabilityEnabled = true
        private var transcriptEnabled = true
        private var offlineFormEnabled = true
        private var preChatFormEnabled = true
        private var chatMenuActions = listOf<ChatMenuAction>()
        fun withAgentAvailabilityEnabled(enabled: Boolean) = apply { agentAvailabilityEnabled = enabled }
        fun withTranscriptEnabled(enabled: Boolean) = apply { transcriptEnabled = enabled }
        fun withOfflineFormEnabled(enabled: Boolean) = apply { offlineFormEnabled = enabled }
        fun withPreChatFormEnabled(enabled: Boolean) = apply { preChatFormEnabled = enabled }
        fun withChatMenuActions(vararg actions: ChatMenuAction) = apply { chatMenuActions = actions.toList() }
        fun build() = ChatConfiguration(
            agentAvailabilityEnabled, transcriptEnabled, offlineFormEnabled, preChatFormEnabled, chatMenuActions
        )
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** The chat engine a chat screen runs. */
data class ChatEngine(val name: String) : Serializable {
    companion object {
        @JvmStatic
        fun engine() = ChatEngine("chat")
    }
}
