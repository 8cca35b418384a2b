/*
 * Turns milliseconds into clock text by whole-second integer division, so partial seconds are
 * dropped. For example, 59,999 ms gives "0:59" and 3,725,000 ms gives "1:02:05".
 */
package format

/**
 * Formats a duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
object TimeFormat {
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        val hours = seconds / 3600
        return if (hours > 0) "%d:%02d:%02d".format(hours, seconds / 60 % 60, seconds % 60)
        else "%d:%02d".format(seconds / 60, seconds % 60)
    }
}
