/*
 * Wraps one Long reading in an inline value class that implements c_2.
 */
package app.time

@JvmInline
public value class ValueTimeMark(public val reading: Long): c_2
