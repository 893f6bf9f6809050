package config

/** Whether the chat plug-in may open a chat; initialization turns it off until it succeeds. */
object ChatConfig {
    @Volatile
    var enabled: Boolean = false
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
