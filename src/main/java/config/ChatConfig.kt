package config

/** A chat on/off flag: off at the start, and initialization sets it off again; nothing turns it on. */
object ChatConfig {
    @Volatile
    var enabled: Boolean = false
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
