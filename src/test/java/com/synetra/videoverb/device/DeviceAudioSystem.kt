/*
 * Robolectric shadow for the hidden android.media.AudioSystem, listed in each test's @Config
 * shadows. The @JvmStatic @Implementation companion methods replace its static calls, so every
 * caller in the sandbox gets the same fixed sample rate and frame count.
 */
package com.synetra.videoverb.device

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioSystem

/**
 * The device's primary audio output, which Robolectric lacks (AudioManager.getProperty gives null
 * for its sample rate and buffer size without it): 48 kHz, 192 frames per buffer.
 */
@Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
class DeviceAudioSystem : ShadowAudioSystem() {
    companion object {
        @JvmStatic
        @Implementation
        fun getPrimaryOutputSamplingRate() = 48000

        @JvmStatic
        @Implementation
        fun getPrimaryOutputFrameCount() = 192
    }
}
