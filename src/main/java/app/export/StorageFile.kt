/*
 * Pairs a saved item's content Uri with its relative path string.
 */
package app.export

import android.net.Uri

data class StorageFile(
    val uri: Uri,
    val path: String
)
