/*
 * Declares what presents the flow: showing and scheduling each directive with its V1Manager,
 * screen, capture and file-pick actions, progress, the exit dialog, errors and closing.
 */
package verify

import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.ScreenAction
import errors.BerbixError

/** What presents the flow: the activity, driven by FlowController and V1Manager. */
interface DirectiveListener {
    fun onFlowRetry()
    /**
     * FlowController calls this and then scheduleDirective, with the same newly made V1Manager,
     * each time a session's first directive arrives.
     */
    fun onDirectiveUpdated(directiveResponse: DirectiveResponse, v1Manager: V1Manager)
    fun dispatchDirective(directiveResponse: DirectiveResponse, v1Manager: V1Manager)
    fun onResponseReceived(response: DirectiveResponse, v1Manager: V1Manager)
    fun scheduleDirective(directiveResponse: DirectiveResponse, v1Manager: V1Manager)
    fun showExitDialog(onExit: () -> Unit)
    fun onSuccess()
    fun removeCaptureFragment()
    fun onScreenAction(screenAction: ScreenAction, photos: CapturedPhotos?)
    fun onCaptureAction(action: CaptureAction, response: DirectiveResponse, v1Manager: V1Manager)
    fun showLoading(message: String?)
    fun hideProgress()
    fun onPickFileAction(pickFileAction: PickFileAction, response: DirectiveResponse, v1Manager: V1Manager)
    /**
     * FlowController calls this when creating a session fails, after reporting the error to the
     * API.
     */
    fun onError(error: BerbixError)
    fun close()
}
