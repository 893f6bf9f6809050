package com.bratavia.berbixverify.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * The camera overlay: the screen dimmed except for a clear window, a circle or a rectangle of a
 * given width / height ratio, with an optional scanner line sweeping the window.
 */
class WindowOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    var circle = false
        private set
    /** Width / height of the rectangle; 0 or less means the window keeps the view's own ratio. */
    var ratio = 0f
        private set
    var scannerShown = false
        private set

    private val dimPaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val scannerPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 4f
    }
    private var scannerStart = 0L

    init {
        // CLEAR only punches through with a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setCircleMode() {
        circle = true
        invalidate()
    }

    fun setRectangleMode(ratio: Float) {
        circle = false
        this.ratio = ratio
        invalidate()
    }

    fun showScanner() {
        scannerShown = true
        scannerStart = System.currentTimeMillis()
        invalidate()
    }

    /** The clear window, centred, with a margin of a tenth of the width on each side. */
    fun windowRect(): RectF {
        val w = width.toFloat()
        val h = height.toFloat()
        val maxW = w * 0.8f
        val maxH = h * 0.8f
        if (circle) {
            val d = min(maxW, maxH)
            return RectF((w - d) / 2, (h - d) / 2, (w + d) / 2, (h + d) / 2)
        }
        var rw = maxW
        var rh = if (ratio > 0) rw / ratio else maxH
        if (rh > maxH) {
            rh = maxH
            rw = if (ratio > 0) rh * ratio else maxW
        }
        return RectF((w - rw) / 2, (h - rh) / 2, (w + rw) / 2, (h + rh) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
        val window = windowRect()
        if (circle) {
            canvas.drawOval(window, clearPaint)
        } else {
            canvas.drawRoundRect(window, 16f, 16f, clearPaint)
        }
        if (scannerShown) {
            // One sweep down the window every two seconds.
            val phase = ((System.currentTimeMillis() - scannerStart) % 2000) / 2000f
            val y = window.top + window.height() * phase
            canvas.drawLine(window.left, y, window.right, y, scannerPaint)
            postInvalidateOnAnimation()
        }
    }
}
