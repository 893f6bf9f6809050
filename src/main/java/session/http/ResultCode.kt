package session.http

import android.app.Activity

/** The activity result the host receives; [code] is the value passed to setResult. */
enum class ResultCode(val code: Int) {
    SUCCESS(Activity.RESULT_OK),
    USER_EXIT(Activity.RESULT_CANCELED),
    ERROR(Activity.RESULT_FIRST_USER),
    UNABLE_TO_LAUNCH_CAMERA(Activity.RESULT_FIRST_USER + 1),
    NO_CAMERA_PERMISSIONS(Activity.RESULT_FIRST_USER + 2)
}
