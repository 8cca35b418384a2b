package com.synetra.videoverb.utils

import android.content.Context

class Reverb(val context: Context) {
    companion object {
        /**
         * Loads the native library once per process, before any external method can run.
         */
        init {
            System.loadLibrary("Reverb")
        }
    }

    external fun reverb(sampleRate: Int, bufferSize: Int, editedPath: String)
    external fun onValue(index: Int, value: Float)
    external fun onPlayPause(playing:Boolean)
    external fun seekTo(value: Double)
    external fun onFxOff()
    external fun seekToAndStop(value: Double)
    external fun setPlayTimeToZero()
    external fun writeToFile(path:String)

    /** The engine's state as text (file, rate, playing, position, parameters, effect on/off). */
    external fun state(): String

    // The view-binding player's engine API (ui.player.PlayerFragment, AudioEffectViewModel).
    /** True once [init] has opened the engine, false again after [release]. */
    val initialized = java.util.concurrent.atomic.AtomicBoolean(false)

    /** Opens the engine on the audio at [path], with the device's output buffer size. */
    fun init(sampleRate: Int, path: String) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        val bufferSize = audioManager.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)?.toIntOrNull() ?: 256
        reverb(sampleRate, bufferSize, path)
        initialized.set(true)
    }

    /** Parameter [index]: 0 mix, 1 width, 2 damp, 3 room size, 4 pre-delay ms, 5 low cut Hz. */
    fun setParameter(value: Float, index: Int) = onValue(index, value)
    fun setMix(value: Float, index: Int) = setParameter(value, index)
    external fun setReverbEnabled(enabled: Boolean)
    external fun setEchoEnabled(enabled: Boolean)
    external fun setEchoValues(bpm: Float, decay: Float, beats: Float)
    fun stop() = onPlayPause(false)

    /** Closes the engine's audio; [init] opens it again. */
    fun release() {
        initialized.set(false)
        close()
    }
    private external fun close()

}
