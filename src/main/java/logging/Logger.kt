/*
 * A single shared instance sits in the companion, and log writes one debug message through Timber.
 */
package logging

import timber.log.Timber

/** The payments screens' debug log, written through Timber. */
class Logger {
    fun log(message: String) = Timber.d(message)

    companion object {
        val instance = Logger()
    }
}
