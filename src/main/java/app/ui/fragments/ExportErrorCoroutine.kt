/*
 * Implements a suspend function type, so it can be handed straight to launch. When it runs, it
 * ignores its scope and only calls hideExportProgress.
 */
package app.ui.fragments

import com.synetra.videoverb.ui.PlayerFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The Result.Error step of ViewStateObserver mode 2, launched on the main dispatcher after the
 * error toast: takes the export progress off the screen and lets a new export start.
 */
class ExportErrorCoroutine(private val fragment: PlayerFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fragment.hideExportProgress()
}
