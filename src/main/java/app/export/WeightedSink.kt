/*
 * Stores progress in this sink's entry and recomputes the collector's average under the sinks
 * lock; throws once the entry is absent.
 */
package app.export

class WeightedSink(private val collector: ProgressCollector): ProgressSink {
    override fun setProgress(progress: Float) {
        synchronized(collector.sinks) {
            collector.sinks[this]?.let {
                it.value = progress
                collector.updateProgress()
            } ?: throw IllegalArgumentException("Sink not (or no longer) registered to this collector")
        }
    }
}
