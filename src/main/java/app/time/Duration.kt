/*
 * Declares a Duration type that can be compared with other Durations.
 */
package app.time

class Duration : Comparable<Duration> {

  override fun compareTo(other: Duration): Int = 0
}
