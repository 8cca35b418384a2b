package com.synetra.videoverb.ui

import b9.r0_2
import com.synetra.videoverb.R
import app.export.StorageFile

fun PlayerFragment.showExportResult(
    result: StorageFile?
) {
    // A null result means saving failed. Errors while navigating become a toast instead of
    // propagating.
    if (result != null) {
        try {
            savePlayerState()
            r0_2.l(this).f(
                androidx.navigation.a_2(R.id.action_playerFragment_to_exportSuccessFragment)
            )
        } catch (e: Exception) {
            qd.a_2.a.d(e)
            showToast(e.localizedMessage ?: "Unknown error")
        }
    } else {
        showToast("Failed to save file")
    }
}
