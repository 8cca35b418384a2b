/*
 * Queries only four columns of the external video collection and builds a content URI for each row
 * from its _ID. Rows are appended to the caller's list, which is never cleared first.
 */
package media

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.synetra.videoverb.data.VideoFile

/**
 * Adds the device's videos from the media store to list, newest first. Blocking: call it off the
 * main thread.
 */
fun Context.loadVideosInto(list: MutableList<VideoFile>) {
    val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DURATION,
        MediaStore.Video.Media.MIME_TYPE,
        MediaStore.Video.Media.DISPLAY_NAME
    )
    // A null cursor adds nothing, and use closes the cursor even if a row throws. A missing column
    // makes getColumnIndexOrThrow throw IllegalArgumentException.
    contentResolver.query(collection, projection, null, null, "${MediaStore.Video.Media.DATE_ADDED} DESC")?.use { cursor ->
        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
        val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
        val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
        val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
        while (cursor.moveToNext()) {
            // A null MIME type becomes an empty string, while the display name is passed on as
            // returned, possibly null.
            list.add(
                VideoFile(
                    uri = ContentUris.withAppendedId(collection, cursor.getLong(idColumn)),
                    duration = cursor.getLong(durationColumn),
                    mimeType = cursor.getString(mimeTypeColumn) ?: "",
                    displayName = cursor.getString(displayNameColumn)
                )
            )
        }
    }
}
