/*
 * Effect states are stored as JSON strings in a private preferences file. Each is decoded with
 * Gson into its state class, with fixed defaults returned when the key is absent.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.synetra.videoverb.utils.CustomReverbState
import com.synetra.videoverb.utils.PresetReverbState

/**
 * The effect settings file: the effect states as JSON ("custom_reverb_state",
 * "reverb_preset_state", "custom_delay_state") and the reverb mix ("reverb_mix").
 */
class EffectPreferences(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("com.synetra.videoverb.effects", Context.MODE_PRIVATE)

    /** The stored state, or the custom sliders' defaults with the effect off. */
    fun loadCustomReverbState(): CustomReverbState =
        load("custom_reverb_state", CustomReverbState::class.java)
            ?: CustomReverbState(false, 0.5f, 0.5f, 0.5f, 250f, 250f)

    /** The stored state, or the first preset, on. */
    fun loadPresetReverbState(): PresetReverbState =
        load("reverb_preset_state", PresetReverbState::class.java) ?: PresetReverbState(true, 0)

    /**
     * A missing key returns null without calling Gson. A stored string that is not valid JSON
     * makes fromJson throw instead of falling back to the defaults.
     */
    private fun <T> load(key: String, type: Class<T>): T? =
        sharedPreferences.getString(key, null)?.let { Gson().fromJson(it, type) }
}
