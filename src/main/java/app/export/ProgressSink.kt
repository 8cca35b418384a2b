package app.export

/**
 * Provides a simple interface to pass progress values to a [ProgressCollector].
 *
 * [ProgressSink]s are aggregated by a [ProgressCollector] to facilitate weighted progress calculations.
 */
interface ProgressSink {
    /**
     * Each call replaces this sink's last value in the collector's weighted total.
     */
    fun setProgress(progress: Float)
}
