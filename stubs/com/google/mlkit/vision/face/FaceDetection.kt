// Stand-in for ML Kit face detection (not served in any version, and no detector runs here): a
// detector that finds no face in any image.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}

class FaceDetector internal constructor(val options: FaceDetectorOptions) {
    /**
     * Always completes with an empty list in this stub, whatever the image, unlike ML Kit, which
     * runs face detection on the image.
     */
    fun process(image: InputImage): Task<List<Face>> = Tasks.forResult(emptyList())
}

/** A detected face; the head's Euler angles in degrees. */
class Face(val headEulerAngleY: Float, val headEulerAngleZ: Float)

class FaceDetectorOptions private constructor(
    val minFaceSize: Float,
    val classificationMode: Int,
    val contourMode: Int,
    val landmarkMode: Int,
    val performanceMode: Int
) {
    class Builder {
        private var minFaceSize = 0.1f
        private var classificationMode = CLASSIFICATION_MODE_NONE
        private var contourMode = CONTOUR_MODE_NONE
        private var landmarkMode = LANDMARK_MODE_NONE
        private var performanceMode = PERFORMANCE_MODE_FAST
        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }
        fun setClassificationMode(mode: Int) = apply { classificationMode = mode }
        fun setContourMode(mode: Int) = apply { contourMode = mode }
        fun setLandmarkMode(mode: Int) = apply { landmarkMode = mode }
        fun setPerformanceMode(mode: Int) = apply { performanceMode = mode }
        fun build() = FaceDetectorOptions(minFaceSize, classificationMode, contourMode, landmarkMode, performanceMode)
    }

    companion object {
        const val CLASSIFICATION_MODE_NONE = 1
        const val CONTOUR_MODE_NONE = 1
        const val LANDMARK_MODE_NONE = 1
        const val PERFORMANCE_MODE_FAST = 1
    }
}
