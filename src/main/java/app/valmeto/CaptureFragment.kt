package app.valmeto

/** A fragment that shows the camera and can start it again, e.g. once the permission is granted. */
interface CaptureFragment {
    fun onCameraRestart()
}

/** What the camera reports to the capture screen. */
interface CameraListener {
    fun onCameraFailure()
    fun onOtherEvent()
}

enum class CameraFacing {
    FRONT,
    BACK
}
