/*
 * Observer that ignores false values and, on the first true one, removes itself from source and
 * then calls callback.
 */
package app.export

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class TrueObserver(val source: LiveData<Boolean>, val callback: (Boolean) -> Unit) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            source.removeObserver(this)
            callback(value)
        }
    }
}
