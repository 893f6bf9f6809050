package app.verify.util

/**
 * Used to return some kind of result from a method that
 * could either succeed or fail.
 */
sealed class Result<out E, out V> {

    /**
     * If the result is a successful value.
     */
    data class ValueResult<out V>(val value: V) : Result<Nothing, V>() {
        override fun toString(): String = "Value(value=$value)"
    }

    /**
     * If the result is an error.
     */
    data class ErrorResult<out E>(val error: E) : Result<E, Nothing>() {
        override fun toString(): String = "Error(error=$error)"
    }

    companion object {
        /**
         * Both type parameters are covariant, so a Result<Nothing, V> can be assigned to any
         * Result<E, V>. The same holds for ofError with Nothing as the value type.
         */
        fun <V> ofValue(value: V): Result<Nothing, V> {
            return ValueResult(value)
        }

        fun <E> ofError(e: E): Result<E, Nothing> {
            return ErrorResult(e)
        }
    }
}
