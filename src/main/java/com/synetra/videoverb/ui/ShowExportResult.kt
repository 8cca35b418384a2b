/*
 * Turns a save result into feedback. A non-null result saves the player state and navigates to the
 * export-success screen, while a null result or a navigation failure shows a toast.
 */
package com.synetra.videoverb.ui

import androidx.navigation.fragment.findNavController
import com.synetra.videoverb.R
import app.export.StorageFile

fun PlayerFragment.showExportResult(
    result: StorageFile?
) {
    if (result != null) {
        try {
            savePlayerState()
            findNavController().navigate(
                androidx.navigation.ActionOnlyNavDirections(R.id.action_playerFragment_to_exportSuccessFragment)
            )
        } catch (e: Exception) {
            timber.log.Timber.e(e)
            showToast(e.localizedMessage ?: "Unknown error")
        }
    } else {
        showToast("Failed to save file")
    }
}
