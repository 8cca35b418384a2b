// Stand-in for rm.com.audiowave.AudioWaveView (the audiowave library is not served): a small
// working waveform view with only the members the player calls. It draws one bar per chunk of the
// raw data, shows the progress (0 to 100) as played bars, and takes touch to report seeks.
package rm.com.audiowave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

interface OnProgressListener {
    fun onStartTracking(progress: Float)
    fun onStopTracking(progress: Float)
    fun onProgressChanged(progress: Float, byUser: Boolean)
}

class AudioWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var onProgressListener: OnProgressListener? = null

    /** Height in px of the bars while there is no data. */
    var chunkHeight: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /** Played part in percent, 0 to 100. */
    var progress: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    private var raw = ByteArray(0)
    private val played = Paint().apply { color = Color.rgb(255, 64, 129) }
    private val rest = Paint().apply { color = Color.rgb(189, 189, 189) }

    fun setRawData(raw: ByteArray) {
        this.raw = raw
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bars = (width / BAR_STEP).coerceAtLeast(1)
        val middle = height / 2f
        for (bar in 0 until bars) {
            // Each bar shows the loudest byte of its share of the data.
            val from = bar * raw.size / bars
            val to = ((bar + 1) * raw.size / bars).coerceAtLeast(from + 1)
            val level = if (raw.isEmpty()) chunkHeight / 2f
            else (from until to.coerceAtMost(raw.size)).maxOfOrNull { abs(raw[it].toInt()) }
                ?.let { it / 128f * middle } ?: 0f
            val half = level.coerceAtLeast(1f)
            val x = bar * BAR_STEP.toFloat()
            val paint = if (bar * 100f / bars < progress) played else rest
            canvas.drawRect(x, middle - half, x + BAR_STEP - 1, middle + half, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touched = (event.x / width.coerceAtLeast(1) * 100f).coerceIn(0f, 100f)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onProgressListener?.onStartTracking(touched)
            MotionEvent.ACTION_MOVE -> {
                progress = touched
                onProgressListener?.onProgressChanged(touched, true)
            }
            MotionEvent.ACTION_UP -> {
                progress = touched
                onProgressListener?.onStopTracking(touched)
            }
        }
        return true
    }

    private companion object {
        const val BAR_STEP = 4
    }
}
