/*
 * Gson-serialized custom delay settings; the bpm property maps to the JSON key "bmp", so stored
 * data must use that spelling.
 */
package com.synetra.videoverb.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomDelayState(
    @SerializedName("isEnabled")
    val isEnabled: Boolean,

    @SerializedName("beats")
    val beats: Float,

    @SerializedName("bmp")
    val bpm: Float,

    @SerializedName("decay")
    val decay: Float
)
