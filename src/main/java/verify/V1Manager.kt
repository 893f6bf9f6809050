/*
 * Drives a verification flow by routing each incoming action by its type, either to the presenter
 * (screens, capture, file pick, exit dialog, success, errors) or to the session API (submit,
 * fetch). Screen params and captured photos build up in this object until a submit succeeds. A
 * successful submit clears them and the pending action, and replaces the current response with the
 * server's reply. Both network calls hand the presenter a response plus this manager, so the next
 * directive calls back into the same state. onNavigate records the pending action before
 * dispatching, and retry later replays it.
 */
package verify

import android.graphics.Typeface
import android.util.Log
import app.verify.util.Result
import com.bratavia.berbixverify.BrataviaEventLogger
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.FetchAction
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.datatypes.V1Theme
import errors.BerbixError
import errors.UnknownTargetError
import session.http.Event
import session.http.SessionApi

/** Converts responses/errors from session get/post to the proper method call */
class V1Manager(
        private val api: SessionApi,
        val presenter: DirectiveListener,
        var response: DirectiveResponse,
        val theme: V1Theme?,
        private val eventLogger: BrataviaEventLogger) : ActionHandler {

    var titleTypeface: Typeface? = null
    var bodyTypeface: Typeface? = null

    /**
     * Photos received by onCapture; only appended to here, and replaced with an empty list after a
     * successful submit.
     */
    private var capturedPhotos: MutableList<CapturedPhoto> = ArrayList()
    /**
     * Values sent with the next submit; a later put under the same key replaces the earlier one,
     * so dispatching {"a":1} and then {"a":2} uploads a=2.
     */
    private var params: MutableMap<String, Any> = LinkedHashMap()

    /** What Back replays: the screen a capture or pick-file was opened from, until a screen shows again. */
    var pendingAction: Action? = null

    override fun handleError(error: BerbixError) {
        presenter.onError(error)
    }

    override fun onNavigate(
            action: Action?,
            pendingAction: Action?,
            showProgress: Boolean,
            params: Map<String, Any>) {
        // Stored before dispatching, so a retry issued afterwards replays this action.
        this.pendingAction = pendingAction
        this.dispatch(action, showProgress, params)
    }

    override fun onNext(action: Action?) {
        // Unlike dispatch, onNext merges no params and shows no spinner before routing.
        this.presenter.hideProgress()
        routeAction(action, null)
    }

    override fun dispatch(action: Action?, showProgress: Boolean, params: Map<String, Any>) {
        this.params.putAll(params)
        if (showProgress) {
            // Prefers the justAMoment text and falls back to loading; both can be null when the
            // response has no directive or messages.
            presenter.showLoading(response.directive?.messages?.justAMoment
                    ?: response.directive?.messages?.loading)
        }
        routeAction(action, null)
    }

    override fun logEvent(event: Event, detail: String?) {
        eventLogger.log(event, detail)
    }

    override fun logFailure(event: Event) {
        eventLogger.log(event, null)
    }

    /** A capture that timed out goes on with the capture's own timeout action. */
    override fun handleTimeout(action: Action?) {
        routeAction(action, null)
    }

    override fun retry() {
        if (pendingAction != null) {
            // Replays with no new params and no spinner; params merged earlier are still held, so
            // a replayed submit sends them again.
            dispatch(pendingAction, false, mapOf())
        } else {
            // With nothing to replay, only the progress indicator is cleared.
            presenter.hideProgress()
        }
    }

    override fun onCapture(action: Action?, photos: CapturedPhotos?) {
        // Progress stays visible when another capture follows and is hidden for any other next
        // action.
        if (action !is CaptureAction) {
            presenter.hideProgress()
        }
        capturedPhotos.addAll(photos?.photoList ?: emptyList())
        // Each photo is also put into params under its file name, so it goes out with the submit;
        // two photos with the same name leave only the later one in params, while capturedPhotos
        // keeps both.
        photos?.photoList?.forEach { photo -> params[photo.photoFileName] = photo }
        this.routeAction(action, photos)
    }

    fun routeAction(action: Action?, photos: CapturedPhotos?) {
        // A null action and the ACTION, MALFORMED and UNKNOWN types all end in an
        // UnknownTargetError; any type without a branch falls to the empty else and is ignored.
        when (action?.actionType) {
            ActionType.ACTION, ActionType.MALFORMED, ActionType.UNKNOWN, null -> {
                Log.e("V1Manager", action.toString())
                this.presenter.onError(UnknownTargetError("Unknown target $action"))
            }
            ActionType.SCREEN -> {
                // A SCREEN type whose object is not a ScreenAction is dropped silently; the type
                // checks under FETCH, CAPTURE and PICK_FILE behave the same way.
                if (action is ScreenAction) {
                    this.presenter.onScreenAction(action, photos)
                }
            }
            ActionType.SUBMIT -> {
                this.presenter.showLoading(response.directive?.messages?.justAMoment
                        ?: response.directive?.messages?.loading)
                // The response must carry an id, or !! throws before any upload starts.
                val directiveID = response.id!!
                this.api.uploadDirectives(directiveID, response.directive?.outputs, this.params) { result ->
                    when (result) {
                        is Result.ErrorResult -> {
                            // On failure nothing is reset, so params, photos and the pending
                            // action survive, and the presenter shows the same response again.
                            Log.e("V1Manager", result.error.toString())
                            presenter.onResponseReceived(response, this)
                        }
                        is Result.ValueResult -> {
                            response = result.value
                            // A successful submit clears all collected state, so the next
                            // directive starts empty.
                            capturedPhotos = ArrayList()
                            params = LinkedHashMap()
                            pendingAction = null
                            presenter.onResponseReceived(response, this)
                        }
                    }
                }
            }
            ActionType.FETCH -> {
                if (action is FetchAction) {
                    presenter.showLoading(response.directive?.messages?.justAMoment
                            ?: response.directive?.messages?.loading)
                    val directiveID = response.id!!
                    this.api.fetchDirective(directiveID, action.resource) { result ->
                        when (result) {
                            is Result.ErrorResult -> {
                                Log.e("V1Manager", result.error.toString())
                                presenter.onResponseReceived(response, this)
                            }
                            is Result.ValueResult -> {
                                // Unlike submit, a successful fetch keeps params, photos and the
                                // pending action and only swaps the response.
                                response = result.value
                                presenter.onResponseReceived(response, this)
                            }
                        }
                    }
                }
            }
            ActionType.CAPTURE -> {
                if (action is CaptureAction) {
                    this.presenter.onCaptureAction(action, response, this)
                }
            }
            ActionType.PICK_FILE -> {
                if (action is PickFileAction) {
                    this.presenter.onPickFileAction(action, response, this)
                }
            }
            ActionType.DISMISS -> {
                // The flow closes only after the dismiss is confirmed; a cancel leaves the screen usable.
                this.presenter.hideProgress()
                this.presenter.showExitDialog { this.presenter.close() }
            }
            ActionType.COMPLETE -> {
                this.presenter.onSuccess()
            }
            else -> {
            }
        }
    }
}
