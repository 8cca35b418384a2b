/*
 * Named reverb settings; preset lists width, damp, roomSize, predelayMs and lowCutHz in that
 * order, leaving out mix.
 */
package com.synetra.videoverb.data

data class Preset
(
    val title: String,
    val description: String,
    val mix: Float = 0.0f,
    val width: Float = 0.0f,
    val damp: Float = 0.0f,
    val roomSize: Float = 0.0f,
    val predelayMs: Float = 0.0f,
    val lowCutHz: Float = 0.0f)
{
    val preset: List<Float>
        get() = mutableListOf(width, damp, roomSize, predelayMs, lowCutHz)
}
