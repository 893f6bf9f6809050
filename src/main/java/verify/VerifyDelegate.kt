package verify

import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import session.http.Event

/** What SessionApi reports to: tracked events and the directive a new session starts with. */
interface VerifyDelegate {
    fun trackEvent(event: Event)
    fun launchDirective(directive: DirectiveResponse, theme: V1Theme?)
}
