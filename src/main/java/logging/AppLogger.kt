/*
 * log and Tree.debug both write at debug level, and error matches Tree.error. As with any Timber
 * call, nothing is output unless a Timber tree has been planted.
 */
package logging

import timber.log.Timber

/**
 * The player's and the merger's log, written through Timber: messages, and caught exceptions
 * (error, tree.error).
 */
object AppLogger {
    val tree = Tree

    fun log(message: String) = Timber.d(message)

    fun error(t: Throwable) = Timber.e(t)

    object Tree {
        fun debug(message: String) = Timber.d(message)

        fun info(message: String) = Timber.i(message)

        fun error(t: Throwable) = Timber.e(t)
    }
}
