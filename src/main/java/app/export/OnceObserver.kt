/*
 * Observer that, on the first non-null value, removes itself from source and then passes that
 * value to callback.
 */
package app.export

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class OnceObserver<T>(val source: LiveData<T>, val callback: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        if (value != null) {
            source.removeObserver(this)
            callback(value)
        }
    }
}
