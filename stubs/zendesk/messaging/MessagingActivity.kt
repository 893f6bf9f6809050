// Stand-in for the chat SDK's chat screen (not served): an empty activity; starting it carries the
// title, engines, bot label and configuration as extras.
package zendesk.messaging

import android.app.Activity
import android.content.Context
import android.content.Intent
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine

/**
 * The activity has no body in this stub, so the started screen shows nothing, unlike the SDK's
 * activity, which displays the conversation.
 */
class MessagingActivity : Activity() {
    class Builder {
        private var title: String? = null
        private var engines: List<ChatEngine> = emptyList()
        private var botLabel: String? = null
        fun withToolbarTitle(title: String) = apply { this.title = title }
        fun withEngines(vararg engines: ChatEngine) = apply { this.engines = engines.toList() }
        fun withBotLabelString(botLabel: String) = apply { this.botLabel = botLabel }

        fun show(context: Context, configuration: ChatConfiguration) {
            val intent = Intent(context, MessagingActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ENGINES, ArrayList(engines))
                .putExtra(EXTRA_BOT_LABEL, botLabel)
                .putExtra(EXTRA_CONFIGURATION, configuration)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    companion object {
        const val EXTRA_TITLE = "toolbar_title"
        const val EXTRA_ENGINES = "engines"
        const val EXTRA_BOT_LABEL = "bot_label"
        const val EXTRA_CONFIGURATION = "chat_configuration"

        @JvmStatic
        fun builder() = Builder()
    }
}
