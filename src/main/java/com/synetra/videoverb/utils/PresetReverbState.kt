/*
 * Gson-serialized reverb preset selection: an enabled flag and an integer preset identifier.
 */
package com.synetra.videoverb.utils

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PresetReverbState(
    @SerializedName("isEnabled")
    val isEnabled: Boolean,

    @SerializedName("preset")
    val preset: Int
)
