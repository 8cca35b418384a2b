/*
 * Holds an audio file path with its sample rate, which may be null.
 */
package com.synetra.videoverb.data

data class ExtractedAudio(
    val path: String,
    val sampleRate: Int?
)
