/*
 * The callback runs on the handler's thread for every change notification, whether or not this app
 * made the change, since selfChange is ignored.
 */
package media

import android.database.ContentObserver
import android.os.Handler

/**
 * Calls onChange whenever the observed media store collection changes.
 */
class VideoContentObserver(private val onChange: () -> Unit, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        onChange()
    }
}
