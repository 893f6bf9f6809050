package app.verify.util

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [BooleanFlag] wraps an [AtomicBoolean].
 *
 * It lets you atomically set the boolean to true if it was
 * previously false (via a [tryAcquire] call) and reset it to
 * false at any point (via a [release] call).
 */
internal class BooleanFlag {
    private val flag = AtomicBoolean()

    /**
     * True if the boolean is currently true.
     */
    fun isSet(): Boolean {
        return flag.get()
    }

    /**
     * True if this call set the boolean from false to true.
     */
    fun tryAcquire(): Boolean {
        // Only one of several concurrent callers gets true; the others get false until release()
        // sets it back.
        return flag.compareAndSet(false, true)
    }

    /**
     * Sets the boolean to false.
     */
    fun release() {
        flag.set(false)
    }
}
