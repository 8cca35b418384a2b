/*
 * Mutable weight and latest progress value that a collector keeps for each sink.
 */
package app.export

class SinkState(var weight: Int, var value: Float = 0.0f, timeStamp: Long = 0)
