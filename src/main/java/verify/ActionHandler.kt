/*
 * Declares what the screens and the capture fragment call to act on the flow: run or dispatch an
 * action, move on, hand over captured photos, report errors and timeouts, log events and retry.
 */
package verify

import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import errors.BerbixError
import session.http.Event

/** Performs a directive's actions for the screens and the capture fragment. */
interface ActionHandler {
    fun handleError(error: BerbixError)
    fun onNavigate(action: Action?, pendingAction: Action?, showProgress: Boolean, params: Map<String, Any>)
    fun onNext(action: Action?)
    fun dispatch(action: Action?, showProgress: Boolean, params: Map<String, Any>)
    fun logEvent(event: Event, detail: String?)
    fun logFailure(event: Event)
    fun retry()
    fun onCapture(action: Action?, photos: CapturedPhotos?)
    fun handleTimeout(action: Action?)
}
