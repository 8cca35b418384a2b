package com.synetra.videoverb.utils

import com.synetra.videoverb.device.DeviceAudioSystem
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The engine stand-in (stubs/reverb.c) through Reverb: its WAV output. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceAudioSystem::class]) // PlayerTest's sandbox
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for every test that loads libReverb
class ReverbJniTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    private fun wav(samples: ShortArray, rate: Int) = File(app.cacheDir, "in.wav").apply {
        val b = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples.size * 2)
        samples.forEach { b.putShort(it) }
        writeBytes(b.array())
    }

    private fun samples(file: File): ShortArray {
        val b = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(file.readBytes(), 0, 4))
        assertEquals(1, b.getShort(20).toInt()) // PCM
        assertEquals(16, b.getShort(34).toInt())
        return ShortArray(b.getInt(40) / 2) { b.getShort(44 + it * 2) }
    }

    @Test
    fun writesTheOpenedWavWithReverbWhileTheEffectIsOnElseSilence() {
        val reverb = Reverb(app)
        val input = ShortArray(8000) { if (it < 100) 10000 else 0 }
        reverb.reverb(8000, 256, wav(input, 8000).path)
        reverb.onValue(0, 0.6f)
        reverb.onValue(3, 0.5f)
        val out = File(app.cacheDir, "out.wav")

        reverb.writeToFile(out.path)
        val wet = samples(out)
        assertEquals(input.size, wet.size)
        assertFalse(wet.contentEquals(input)) // the echo of the click sounds later
        assertFalse(wet.drop(200).all { it == 0.toShort() })

        reverb.onFxOff()
        reverb.writeToFile(out.path)
        assertArrayEquals(input, samples(out))

        reverb.reverb(22050, 256, File(app.cacheDir, "extracted.aac").apply { writeText("aac") }.path)
        reverb.writeToFile(out.path)
        assertArrayEquals(ShortArray(22050), samples(out))
    }
}
