/*
 * The enum keys each effect page's switch and its setAudioEffectEnabled calls; EffectType is only
 * another name for the same type.
 */
package effects

/**
 * The three effects of the player's effect pages, in tab order: custom reverb, preset reverb and
 * custom delay.
 */
enum class AudioEffectType {
    CUSTOM_REVERB,
    PRESET_REVERB,
    CUSTOM_DELAY
}

/** The player's name for the same enum. */
typealias EffectType = AudioEffectType
