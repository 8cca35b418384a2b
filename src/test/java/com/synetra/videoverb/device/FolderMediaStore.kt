/*
 * Serves one folder's video files as content rows. videos() picks the files and sorts them by
 * name, and each row's _ID is the file's 1-based position in that list. query, getType and
 * openFile all look up a uri's numeric last segment in that same list. The static folder is shared
 * by every instance and must be set before a query; while it is null the store is empty.
 */
package com.synetra.videoverb.device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.RandomAccessFile

/**
 * The device's media store, played under Robolectric: the video files of one folder are the rows of
 * MediaStore.Video; a content uri opens its file. Register with Robolectric.setupContentProvider(..., "media").
 */
class FolderMediaStore : ContentProvider() {
    companion object {
        var folder: File? = null
        private val MIME = mapOf("mp4" to "video/mp4", "m4v" to "video/mp4", "3gp" to "video/3gpp",
            "webm" to "video/webm", "mkv" to "video/x-matroska", "mov" to "video/quicktime",
            "avi" to "video/x-msvideo", "wmv" to "video/x-ms-wmv", "flv" to "video/x-flv")

        /**
         * The extension is lowercased, so CLIP.MP4 counts as a video. Unknown extensions get
         * application/octet-stream, which videos() then leaves out.
         */
        fun mimeOf(file: File) = MIME[file.extension.lowercase()] ?: "application/octet-stream"

        fun videos(): List<File> = folder?.listFiles()?.filter { it.isFile && mimeOf(it).startsWith("video/") }
            ?.sortedBy { it.name } ?: emptyList()

        /** Duration in ms from an MP4/QuickTime `mvhd` box; 0 when the file has none. */
        fun durationMs(file: File): Long = RandomAccessFile(file, "r").use { f ->
            val bytes = ByteArray(minOf(f.length(), 4L shl 20).toInt()).also { f.readFully(it) }
            // Only the first 4 MiB (4L shl 20 = 4,194,304 bytes) are read. ISO-8859-1 maps each
            // byte to one char, so the text index of the box type equals its byte index. If the
            // type is not found, the inline use lets the return leave durationMs with 0.
            val at = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd")
            if (at < 0) return 0
            fun u32(i: Int) = (0..3).fold(0L) { v, k -> (v shl 8) or (bytes[i + k].toLong() and 0xff) }
            val v1 = bytes[at + 4].toInt() == 1
            // Offsets count from the type, and the byte after it is the version. Version 0 has
            // version/flags, creation and modification times (4 bytes each), which puts the
            // timescale at +16 and a 32-bit duration at +20. Version 1 has 8-byte times, which
            // puts the timescale at +24 and the duration's two halves at +28 and +32.
            val scale = u32(at + if (v1) 24 else 16)
            val duration = if (v1) (u32(at + 28) shl 32) or u32(at + 32) else u32(at + 20)
            // Converts units to ms: a timescale of 600 and a duration of 1200 give 1200 * 1000 /
            // 600 = 2000. A zero timescale gives 0 instead of a division.
            if (scale == 0L) 0 else duration * 1000 / scale
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        // A numeric last segment selects one row. A collection uri has no number, so every video
        // becomes a row. Example: with a.mp4 and b.mkv, .../2 returns only b.mkv.
        val id = uri.lastPathSegment?.toLongOrNull()
        videos().forEachIndexed { index, file ->
            if (id != null && id != index + 1L) return@forEachIndexed
            cursor.addRow(columns.map { column ->
                when (column) {
                    MediaStore.Video.Media._ID -> index + 1L
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE -> file.name
                    MediaStore.Video.Media.DURATION -> durationMs(file)
                    MediaStore.Video.Media.MIME_TYPE -> mimeOf(file)
                    MediaStore.Video.Media.DATA -> file.absolutePath
                    MediaStore.Video.Media.SIZE -> file.length()
                    // Dates are in seconds, and any other requested column is null.
                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED -> file.lastModified() / 1000
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Uses the same 1-based index as query and always opens the file read-only, whatever mode
        // is passed.
        val file = videos()[uri.lastPathSegment!!.toInt() - 1]
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? =
        uri.lastPathSegment?.toIntOrNull()?.let { videos().getOrNull(it - 1) }?.let { mimeOf(it) }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
