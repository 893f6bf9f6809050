package verify

import android.os.Handler
import android.os.Looper
import com.bratavia.berbixverify.BrataviaEventLogger
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import session.http.BrataviaConfig
import session.http.Event
import session.http.SessionApi
import java.util.Locale

/**
 * Joins the flow: creates the session API, the event logger and, for each directive a session
 * starts with, the V1Manager, and hands them to [listener].
 */
class FlowController(
    activity: BrataviaActivity,
    private val listener: DirectiveListener,
    config: BrataviaConfig
) : VerifyDelegate {
    private val api = SessionApi(this, activity.packageName, Locale.getDefault(), config)
    private val eventLogger = BrataviaEventLogger(api)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var v1Manager: V1Manager? = null

    /** Creates a session; its first directive arrives through [launchDirective]. */
    fun start() {
        api.createSession { error ->
            api.reportError(error)
            listener.onError(error)
        }
    }

    /** Brings back a saved flow without a new session; with nothing saved, starts anew. */
    fun restore(directive: DirectiveResponse?, theme: V1Theme?, authHeader: String?) {
        if (directive == null || authHeader == null) {
            start()
            return
        }
        api.token = authHeader
        launchDirective(directive, theme)
    }

    /**
     * Replays the manager's pending action. Null when there is none, so that the caller goes on
     * with its own handling.
     */
    fun retry(): Unit? = v1Manager?.takeIf { it.pendingAction != null }?.retry()

    fun authHeader(): String? = api.token

    override fun trackEvent(event: Event) {
        eventLogger.log(event, null)
    }

    override fun launchDirective(directive: DirectiveResponse, theme: V1Theme?) {
        val manager = V1Manager(api, listener, directive, theme, eventLogger)
        v1Manager = manager
        listener.onDirectiveUpdated(directive, manager)
        listener.scheduleDirective(directive, manager)
        // The session's token is stored right after this returns: events kept until then go out next.
        mainHandler.post { eventLogger.flush("session_started") }
    }
}
