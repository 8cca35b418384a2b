/*
 * Merges progress from weighted sinks into one weighted average and throttles how often it reaches
 * onProgress. Each sink from addSink owns a SinkState in sinks, and WeightedSink.setProgress
 * updates that state and calls updateProgress under the same sinks lock. Accepted values are
 * posted to handler, and any still-pending post is removed first, so only the newest one runs.
 */
package app.export

import android.os.Handler
import kotlin.math.abs

class ProgressCollector(private val onProgress: (Float) -> Unit) {

    val sinks = mutableMapOf<ProgressSink, SinkState>()

    private var pendingRunnable: Runnable? = null

    private var minIntervalMs = 250
    private var minDelta = 0.01f
    private var lastProgress = -1f
    private var lastUpdateTime: Long = 0
    /**
     * Handler() binds to the Looper of the constructing thread, so onProgress runs on that thread.
     */
    val handler = Handler()

    private fun dispatchProgress(progress: Float) {
        synchronized(handler) {
            pendingRunnable?.let { handler.removeCallbacks(it) }

            val dispatchRunnable = Runnable { onProgress(progress) }
            pendingRunnable = dispatchRunnable
            handler.post(dispatchRunnable)
        }
    }

    internal fun updateProgress() {
        synchronized(sinks) {
            val totalScaledValue = sinks.values.map { it.value * it.weight }.sum()
            val totalWeight = sinks.values.map { it.weight }.sum()
            // Example: weights 1 and 3 with values 1.0 and 0.0 give (1*1 + 3*0) / 4 = 0.25.
            val progress = totalScaledValue / totalWeight

            // lastProgress starts at -1, so a first value of 0 differs by 1 and passes. Values
            // failing any check are dropped, not retried later.
            val hasSignificantChange = (progress != lastProgress) && abs(progress - lastProgress) > minDelta
            val intervalElapsed = System.currentTimeMillis() > lastUpdateTime + minIntervalMs
            val inRange = progress in 0.0f..1.0f
            if (hasSignificantChange && intervalElapsed && inRange) {
                lastProgress = progress
                lastUpdateTime = System.currentTimeMillis()
                dispatchProgress(progress)
            }
        }
    }

    internal fun addSink(weight: Int): ProgressSink {
        if (weight < 1)
            throw IllegalArgumentException("Weight $weight is less than 1")

        return synchronized(sinks) {
            WeightedSink(this).also {
                sinks[it] = SinkState(weight)
                updateProgress()
            }
        }
    }
}
