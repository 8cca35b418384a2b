package common

import androidx.lifecycle.LiveData
import app.export.OnceObserver

/** Hands the first non-null value to [onChanged], then stops observing ([OnceObserver]). */
fun <T> LiveData<T>.observeOnce(onChanged: (T) -> Unit) = observeForever(OnceObserver(this, onChanged))
