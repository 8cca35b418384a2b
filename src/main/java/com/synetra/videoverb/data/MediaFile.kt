/*
 * Groups a source media path, its result wave file and optional extraction details.
 */
package com.synetra.videoverb.data

import java.io.File

data class MediaFile(
    val originalFile: String,
    val resultAudioWaveFile: File,
    val fileName: String? = null,
    val sampleRate: Int? = null,
    val extractedAacFile: String? = null,
    val mimeType: String?
)
