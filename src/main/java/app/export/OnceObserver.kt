package app.export

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Delivers the first non-null value once, then unregisters itself. Null values are ignored and
 * keep it attached.
 */
class OnceObserver(val source: LiveData<Any>, val callback: (Any) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value != null) {
            source.removeObserver(this)
            callback(value)
        }
    }
}
