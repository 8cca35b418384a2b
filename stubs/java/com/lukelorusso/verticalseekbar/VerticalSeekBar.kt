// Stand-in for com.lukelorusso.verticalseekbar.VerticalSeekBar (the library is not served): a
// small working vertical slider with only the members the player calls. It draws its track and
// the filled part from the bottom, takes touch, and reports each new progress to its listener.
package com.lukelorusso.verticalseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class VerticalSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var onProgressChangeListener: ((Int) -> Unit)? = null

    var maxValue: Int = 100
        set(value) {
            field = value.coerceAtLeast(1)
            progress = progress
        }

    var progress: Int = 50
        set(value) {
            field = value.coerceIn(0, maxValue)
            invalidate()
            onProgressChangeListener?.invoke(field)
        }

    private val track = Paint().apply { color = Color.rgb(189, 189, 189) }
    private val filled = Paint().apply { color = Color.rgb(255, 64, 129) }

    override fun onDraw(canvas: Canvas) {
        val left = width / 2f - width / 6f
        val right = width / 2f + width / 6f
        val top = height * (1f - progress.toFloat() / maxValue)
        canvas.drawRect(left, 0f, right, height.toFloat(), track)
        canvas.drawRect(left, top, right, height.toFloat(), filled)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            parent?.requestDisallowInterceptTouchEvent(true)
            progress = ((1f - event.y / height.coerceAtLeast(1)) * maxValue).toInt()
        }
        return true
    }
}
