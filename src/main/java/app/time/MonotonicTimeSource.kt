/*
 * Singleton that reads System.nanoTime() once, when it is first initialized.
 */
package app.time

internal object MonotonicTimeSource {
  @JvmField
  val startNanos = System.nanoTime()

  override fun toString(): String = "TimeSource(System.nanoTime())"
}
