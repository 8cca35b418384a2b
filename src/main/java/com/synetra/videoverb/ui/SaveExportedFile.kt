/*
 * Copies a finished export into shared storage and then reports the outcome on the main thread
 * through showExportResult. On API 30 and above the copy goes through
 * MediaExporter.saveToMediaStore. Below that, legacySaveToExternalStorage writes a uniquely named
 * file under the mode's relative folder, deletes the input and asks the media scanner to index the
 * copy. Any exception from either path becomes a null result.
 */
package com.synetra.videoverb.ui

import android.net.Uri
import android.os.Build
import app.audio.extraction.ExtractionMode
import app.export.MediaExporter
import app.export.StorageFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PlayerFragment.saveExportedFile(
    file: File,
    exportType: ExtractionMode
) {
    val context = requireContext()

    // An exception from either path is logged and turned into null, which showExportResult reports
    // as a failed save.
    val result = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MediaExporter.saveToMediaStore(context, file, exportType)
        } else {
            legacySaveToExternalStorage(context, file, exportType)
        }
    } catch (e: Exception) {
        timber.log.Timber.e(e)
        null
    }

    // showExportResult navigates and shows toasts, so it runs on the main dispatcher whatever
    // dispatcher called this.
    withContext(Dispatchers.Main) { showExportResult(result) }
}

@Suppress("DEPRECATION")
private fun legacySaveToExternalStorage(
    context: android.content.Context,
    input: File,
    exportType: ExtractionMode
): StorageFile? {
    val root = android.os.Environment.getExternalStorageDirectory()
    val relativePath = MediaExporter.relativePath(exportType)
    val targetDir = File(root, relativePath).apply { mkdirs() }

    // AudioOnly gives aac and every other mode gives mp4; the MIME type passed to the scanner
    // below follows the same split.
    val extension = if (exportType == ExtractionMode.AudioOnly) "aac" else "mp4"
    val baseName = MediaExporter.exportName(input)

    val target = MediaExporter.uniqueFile(
        targetDir,
        baseName,
        extension
    )

    FileInputStream(input).use { ins ->
        FileOutputStream(target).use { outs ->
            ins.copyTo(outs)
        }
    }

    // This runs only after the copy completes, because a throwing copy skips it. The result of
    // delete is ignored.
    input.delete()

    // A null callback means the scan is requested but not awaited before returning.
    android.media.MediaScannerConnection.scanFile(
        context,
        arrayOf(target.toString()),
        arrayOf(if (exportType == ExtractionMode.AudioOnly) "audio/aac" else "video/mp4"),
        null
    )

    return StorageFile(
        Uri.fromFile(target),
        target.absolutePath
    )
}
