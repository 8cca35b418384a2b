/*
 * Is passed to launch as a suspend function. When it runs, it makes the export progress views
 * visible and starts the timer from zero, and it ignores the scope.
 */
package app.ui.fragments

import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ProgressBar
import com.synetra.videoverb.R
import com.synetra.videoverb.ui.PlayerFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The Result.Loading step of ViewStateObserver mode 2, launched on the main dispatcher: shows the
 * overlay, the progress bar and the running timer. The job is kept in the fragment's exportJob.
 */
class ExportLoadingCoroutine(private val fragment: PlayerFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each view is optional: a null from findViewCached skips that view.
        fragment.findViewCached(R.id.viewOverlay)?.visibility = View.VISIBLE
        (fragment.findViewCached(R.id.progressBar) as ProgressBar?)?.visibility = View.VISIBLE
        (fragment.findViewCached(R.id.chronometer) as Chronometer?)?.apply {
            visibility = View.VISIBLE
            // Setting base to the current time before start makes the chronometer count from
            // 00:00.
            base = SystemClock.elapsedRealtime()
            start()
        }
    }
}
