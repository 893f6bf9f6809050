package session.http

/** Events sent to the API; [eventName] is the name they travel under. */
enum class Event {
    CREATE_SESSION_START,
    CREATE_SESSION_SUCCESS,
    CREATE_SESSION_FAILURE,
    CAMERA_PREVIEW_RESOLUTION,
    BARCODE_SCAN_SYSTEM_FAILURE,
    FACE_DETECT_SYSTEM_FAILURE;

    val eventName: String get() = name.lowercase()
}

/** A request's events: tracked when it starts, succeeds and fails. */
enum class SessionEvent(val startEvent: Event, val successEvent: Event, val failureEvent: Event) {
    CREATE_SESSION(Event.CREATE_SESSION_START, Event.CREATE_SESSION_SUCCESS, Event.CREATE_SESSION_FAILURE)
}
