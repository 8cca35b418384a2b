package formatting

import format.TimeFormat

/** The player's name for the duration format of [TimeFormat]. */
fun Long.toUITime(): String = TimeFormat.formatDuration(this)
