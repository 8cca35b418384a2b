package app.export

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.audio.extraction.ExtractionMode
import java.io.File

object MediaExporter {

    /**
     * Drops only the last extension: "clip.final.mp4" becomes "clip.final_VideoVerb". A name
     * without a dot is kept whole.
     */
    fun exportName(videoFile: File) = videoFile.name.substringBeforeLast(".") + "_VideoVerb"

    /**
     * Audio-only exports go under Music/VideoVerb, everything else under DCIM/VideoVerb.
     */
    fun relativePath(mode: ExtractionMode) = (if (mode == ExtractionMode.AudioOnly) Environment.DIRECTORY_MUSIC else Environment.DIRECTORY_DCIM) + "/VideoVerb"

    /**
     * Returns the first free name: "a.mp4", then "a_1.mp4", "a_2.mp4" and so on. The loop ends
     * only when a name does not exist yet.
     */
    fun uniqueFile(directory: File, name: String, extension: String): File {
        val baseName = name.substringBeforeLast(".")

        var f = File(directory, "$baseName.$extension")
        if (!f.exists())
            return f

        var id = 1
        while (true) {
            f = File(directory, "${baseName}_$id.$extension")
            if (!f.exists())
                return f
            id++
        }
    }

    /**
     * Copies cacheFile into a new MediaStore entry and deletes the cache file. Returns null if the
     * entry or either stream cannot be opened; a failed copy throws and keeps the cache file.
     */
    fun saveToMediaStore(context: Context, cacheFile: File, mode: ExtractionMode): StorageFile? {
        // Save desired filename to media store
        val extension = if (mode ==ExtractionMode.AudioOnly) "aac" else "mp4"
        val destinationSubfolder = relativePath(mode)
        val contentTypeString = if (mode == ExtractionMode.AudioOnly) "audio/aac" else "video/mp4"
        val contentCollection = if (mode == ExtractionMode.AudioOnly)
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val desiredFilename = "${exportName(cacheFile)}.$extension"

        val contentValues = ContentValues()
        // The Audio.Media column keys are the shared MediaColumns names, so they also fit the
        // video collection.
        contentValues.put(MediaStore.Audio.Media.DISPLAY_NAME, desiredFilename)
        contentValues.put(MediaStore.Audio.Media.MIME_TYPE, contentTypeString)
        contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, destinationSubfolder)

        val cr = context.contentResolver
        val newUri = cr.insert(contentCollection, contentValues) ?: return null
        val inputStream = cr.openInputStream(Uri.fromFile(cacheFile)) ?: return null
        inputStream.use {
            val outputStream = cr.openOutputStream(newUri) ?: return null
            outputStream.use {
                val buf = ByteArray(8192)
                var len = inputStream.read(buf)
                while (len >= 0) {
                    outputStream.write(buf, 0, len)
                    len = inputStream.read(buf)
                }
            }
        }

        // The cache file is deleted only after the whole copy has been written and closed.
        cacheFile.delete()

        return StorageFile(newUri, "$destinationSubfolder/$desiredFilename")
    }
}
