/*
 * Describes one video; supported is true when the MIME type maps to extension mpeg, mp4 or 3gpp,
 * and edited is true when the name contains VideoVerb.
 */
package com.synetra.videoverb.data

import android.net.Uri
import android.webkit.MimeTypeMap

data class VideoFile(
        val uri: Uri,
        val duration: Long,
        val mimeType: String,
        val displayName: String?,
        val supported: Boolean = listOf("mpeg", "mp4", "3gpp").contains(MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)) == true,
        val edited: Boolean = displayName?.contains("VideoVerb")?:false
)
