package errors

import com.bratavia.berbixverify.datatypes.responses.BrataviaStructuredAPIError

/**
 * Base of every error the flow reports or ends with; [message] is the readable reason that ends up
 * in the "error_reason" extra.
 */
open class BerbixError(val message: String? = null) {
    override fun toString(): String = "${javaClass.simpleName}(message=$message)"
}

object UserExitError : BerbixError("user exited flow")
object InvalidCameraStateError : BerbixError("invalid camera state")
object NoCameraPermissionsError : BerbixError("no camera permissions")
object UnableToLaunchCameraError : BerbixError("unable to launch camera")
object CameraFailureError : BerbixError("camera failure")
object CameraEventError : BerbixError("camera event error")

class ScanError(val reason: String) : BerbixError(reason)
class TransportError(message: String?) : BerbixError(message)
class ExceptionError(val exception: Exception) : BerbixError(exception.message ?: exception.toString())
class MessageError(message: String) : BerbixError(message)
class UnknownTargetError(message: String) : BerbixError(message)

/** An error answer of the API, with its structured body. */
class StructuredApiError internal constructor(private val body: BrataviaStructuredAPIError) :
    BerbixError(body.readable ?: body.error) {
    internal fun body(): BrataviaStructuredAPIError = body

    override fun toString(): String = "StructuredApiError(code=${body.code}, readable=${body.readable}, error=${body.error})"
}

/** Thrown by the chat plug-in's actions. */
class PluginException(message: String?) : Exception(message)
class VisitorInfoException(message: String?) : Exception(message)
class ChatStartException(message: String?) : Exception(message)
