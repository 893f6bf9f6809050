package pixels

import kotlin.math.roundToInt

object PixelUtils {
    /** The nearest whole pixel index of a scaled coordinate. */
    fun toPixelIndex(value: Double): Int = value.roundToInt()
}
