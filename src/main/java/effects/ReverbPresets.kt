package effects

import androidx.annotation.StringRes
import com.synetra.videoverb.R

/**
 * A built-in reverb preset: the engine values of slots 1 to 5 (width, damp, size, pre-delay in ms,
 * low cut in Hz) and its title.
 */
data class ReverbPreset(
    @StringRes val title: Int,
    val width: Float,
    val damp: Float,
    val size: Float,
    val preDelay: Float,
    val lowCut: Float
)

/** The four presets of the player's carousel, indexed by PresetReverbState.preset. */
val reverbPresets = listOf(
    ReverbPreset(R.string.preset_small_room, 0.5f, 0.5f, 0.3f, 0f, 0f),
    ReverbPreset(R.string.preset_large_room, 0.5f, 0.5f, 0.5f, 130f, 0f),
    ReverbPreset(R.string.preset_arena, 0.75f, 0.75f, 0.66f, 265f, 125f),
    ReverbPreset(R.string.preset_outer_space, 1f, 1f, 1f, 500f, 265f)
)
