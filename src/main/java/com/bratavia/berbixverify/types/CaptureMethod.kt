package com.bratavia.berbixverify.types

/** How a photo was taken; [captureMethod] is the value uploaded beside an image output. */
enum class CaptureMethod(val captureMethod: String) {
    FILE_UPLOAD("file_upload"),
    BRATAVIA_OVERLAY("overlay"),
    AUTOCAPTURE("autocapture")
}
