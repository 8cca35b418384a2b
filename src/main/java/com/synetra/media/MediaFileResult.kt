package com.synetra.media

import java.io.File

/** A file the merger produced and its MIME type ("video/mp4" or "audio/aac"). */
data class MediaFileResult(
    val file: File,
    val mimeType: String
)
