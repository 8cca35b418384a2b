/*
 * Gson-serialized custom reverb settings: an enabled flag and five float parameters, each stored
 * under a JSON key identical to its property name.
 */
package com.synetra.videoverb.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomReverbState(
    @SerializedName("isEnabled")
    val isEnabled: Boolean,

    @SerializedName("width")
    val width: Float,

    @SerializedName("damp")
    val damp: Float,

    @SerializedName("size")
    val size: Float,

    @SerializedName("preDelay")
    val preDelay: Float,

    @SerializedName("lowCut")
    val lowCut: Float
)
