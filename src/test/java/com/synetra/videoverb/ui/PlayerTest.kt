/*
 * Tests the player screen under Robolectric. setUp registers an extracted audio track and a
 * pass-through AAC decoder. open navigates to the player with a file uri, and openVideo also waits
 * for PlayerViewModel.reverbReady. engine() reads the Reverb engine's state string from Koin, and
 * tests assert on key=value substrings such as mix=0.6. The player getter and view() resolve the
 * current PlayerFragment on every call, so they follow a fragment that is new after a restart or a
 * second open.
 */
package com.synetra.videoverb.ui

import android.content.Context
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import app.adapters.PresetAdapter
import app.ui.fragments.RateUsDialogFragment
import com.lukelorusso.verticalseekbar.VerticalSeekBar
import com.synetra.payments.PreferencesInitializer
import com.synetra.payments.ui.PaywallActivity
import com.synetra.videoverb.MainActivity
import com.synetra.videoverb.R
import com.synetra.videoverb.device.DeviceAudioSystem
import com.synetra.videoverb.ui.utils.LoopingViewPager
import com.synetra.videoverb.utils.Reverb
import com.synetra.videoverb.viewModels.PlayerViewModel
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import prefs.PrefsHolder
import rm.com.audiowave.AudioWaveView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for every test that loads libReverb
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceAudioSystem::class])
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("com.synetra.videoverb", Context.MODE_PRIVATE)
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController
    /**
     * Cast fails if the primary navigation fragment is not a PlayerFragment at the time of access.
     */
    private val player
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as PlayerFragment

    /** The device: its audio decoder gives the extracted audio's samples (a rising tone) as PCM. */
    @Before
    fun setUp() {
        // Not the first start of the app, nor of the player.
        prefs.edit().putBoolean("first_run", true).putBoolean("player_first_run", true).commit()
        shadowOf(app).grantPermissions(*MainActivity.REQUIRED_PERMISSIONS)
        PreferencesInitializer().create(app) // androidx.startup's part at process start
        // Same track and decoder as ExportTest: byte i of the audio is i / 32, decoded to
        // identical PCM.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(app.externalCacheDir, "extracted.aac").path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1), ByteArray(8192) { (it / 32).toByte() })
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
            ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Polls with a 30 s wall-time limit, running 10 ms of the main looper and sleeping 10 ms real
     * time per round.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Unlike openVideo, this only idles the looper once and does not wait for the engine.
     */
    private fun open(file: File) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        nav = activity.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.action_videoListFragment_to_playerFragment, bundleOf("videoUri" to Uri.fromFile(file).toString()))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A 2 s video with a sine tone. */
    private fun clip() = File(app.cacheDir, "clip.mp4").apply {
        PlayerTest::class.java.getResourceAsStream("/player/clip.mp4")!!.use { writeBytes(it.readBytes()) }
    }

    /** Opens the video and waits until its audio is in the engine. */
    private fun openVideo() {
        open(clip())
        waitFor("the engine") { viewModel().reverbReady.value == true }
    }

    /**
     * Reverb is taken from Koin's global context; state() returns a text of key=value pairs that
     * tests match by substring.
     */
    private fun engine() = GlobalContext.get().get<Reverb>().state()
    private fun viewModel() = ViewModelProvider(player)[PlayerViewModel::class.java]
    private fun <T : View> view(id: Int): T = player.requireView().findViewById(id)

    /**
     * Builds an event at y 1 with down time 0; x defaults to 1.
     */
    private fun touch(v: View, action: Int, x: Float = 1f) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 1f, 0))

    @Test
    fun showsVideoWaveformAndPresetsPlayDrivesTheEngineBackLeaves() {
        openVideo()
        assertNotNull(view<com.google.android.exoplayer2.ui.PlayerView>(R.id.ep_video_view).player)
        assertTrue(viewModel().waveform.value!!.isNotEmpty())
        val presets = (view<LoopingViewPager>(R.id.horizontalScrollView).adapter as PresetAdapter).presets
        // The adapter's order is what setCurrentItem indexes below.
        assertEquals(listOf("Small room", "Large room", "Arena", "Outer space"), presets.map { it.title })

        view<View>(R.id.player_control_view).findViewById<View>(R.id.exo_play).performClick()
        waitFor("playing") { engine().contains("playing=1") }
        view<View>(R.id.player_control_view).findViewById<View>(R.id.exo_pause).performClick()
        waitFor("paused") { engine().contains("playing=0") }

        // The waveform seeks the video and the engine: the middle of 2 s.
        val wave = view<View>(R.id.wave)
        touch(wave, MotionEvent.ACTION_DOWN, wave.width / 2f)
        touch(wave, MotionEvent.ACTION_UP, wave.width / 2f)
        // Half the width of a 2 s clip maps to about 1000 ms; the 950..1050 window absorbs
        // rounding of width and pixel mapping.
        val position = Regex("position=(\\d+)").find(engine())!!.groupValues[1].toInt()
        // The engine state is the assert message, so a failure shows what the engine held.
        assertTrue(engine(), position in 950..1050)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.main_fragment, nav.currentDestination?.id)
    }

    @Test
    fun afterAPauseThePlayerPlaysAndTheWaveformFollowsIt() {
        openVideo()
        controller.pause().resume() // e.g. a system dialog over the screen
        view<View>(R.id.player_control_view).findViewById<View>(R.id.exo_play).performClick()
        waitFor("playing") { engine().contains("playing=1") }
        // A progress above 0 proves playback updates the waveform after the pause/resume.
        waitFor("the waveform moving") { view<AudioWaveView>(R.id.wave).progress > 0f }
    }

    @Test
    fun anErrorAfterRestartsIsShownOnceAndLeavesOnce() {
        openVideo()
        // Two full stop/restart cycles, each with its own pause and resume.
        repeat(2) { controller.pause().stop().restart().resume() }
        val toasts = ShadowToast.shownToastCount()
        viewModel().errorMessage.value = "Failed"
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one new toast and one return to the list, so observers do not pile up across the
        // restarts.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(R.id.main_fragment, nav.currentDestination?.id)
    }

    @Test
    fun presetsMixAndCustomSlidersReachTheEngine() {
        openVideo()
        // The defaults of the first preset, as the engine holds them.
        assertTrue(engine(), engine().contains("mix=0.6 width=0.5 damp=0.5 room=0.3 predelay=0 lowcut=0"))
        // Item 3 is "Outer space" in the preset list checked in the first test.
        view<LoopingViewPager>(R.id.horizontalScrollView).setCurrentItem(3, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(engine(), engine().contains("mix=0.6 width=0.75 damp=0.75 room=0.66 predelay=265 lowcut=125"))
        // Progress maps to mix / 100: 25 gives mix=0.25.
        view<SeekBar>(R.id.mixSeekBar).progress = 25
        assertTrue(engine(), engine().contains("mix=0.25"))

        // With the reverb purchase the custom controls open directly and load their own defaults.
        PrefsHolder.sharedPreferences.edit().putBoolean("reverb", true).commit()
        view<View>(R.id.buttonCustomPreset).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.customPresetControlView).visibility)
        assertTrue(engine(), engine().contains("width=0.5 damp=0.5 room=0.5 predelay=250 lowcut=250"))
        view<VerticalSeekBar>(R.id.width).progress = 80
        view<VerticalSeekBar>(R.id.lowCutHz).progress = 100
        // width 80 becomes 0.8, while the low cut keeps its raw value: 100 gives lowcut=100.
        assertTrue(engine(), engine().contains("width=0.8 damp=0.5 room=0.5 predelay=250 lowcut=100"))
    }

    @Test
    fun customControlsNeedTheReverbPurchase() {
        openVideo()
        // Three stages: no purchase shows a warning, premium alone opens the reverb paywall, and
        // the reverb purchase opens the controls.
        val controls = view<View>(R.id.customPresetControlView)
        // Nothing bought: the warning.
        view<View>(R.id.buttonCustomPreset).performClick()
        waitFor("the warning") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.purchase_reverb_before_exports_warning),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(View.GONE, controls.visibility)
        // Premium without the reverb purchase: the reverb paywall.
        PrefsHolder.sharedPreferences.edit().putBoolean("premium", true).commit()
        view<View>(R.id.buttonCustomPreset).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivityForResult consumes the intent, so it is kept for receiveResult below.
        val paywall = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PaywallActivity::class.java.name, paywall.component!!.className)
        assertEquals("main-android-reverb", paywall.getStringExtra("com.synetra.payments.paywall_id"))
        assertEquals(View.GONE, controls.visibility)
        // Bought on the paywall: its result opens the controls.
        PrefsHolder.sharedPreferences.edit().putBoolean("reverb", true).commit()
        shadowOf(activity).receiveResult(paywall, android.app.Activity.RESULT_OK, paywall)
        assertEquals(View.VISIBLE, controls.visibility)
        assertEquals(View.GONE, view<View>(R.id.buyCustomReverb).visibility)
    }

    @Test
    fun compareTurnsTheEffectOffAndDropsTheMixWhileHeld() {
        openVideo()
        val compare = view<View>(R.id.buttonCompare)
        touch(compare, MotionEvent.ACTION_DOWN)
        // The trailing space makes mix=0 match only a zero mix, not mix=0.6.
        assertTrue(engine(), engine().contains("fx=0 mix=0 "))
        touch(compare, MotionEvent.ACTION_UP)
        assertTrue(engine(), engine().contains("fx=1 mix=0.6 "))
    }

    @Test
    fun aFileWhoseAudioCantBeReadShowsItsErrorAndReturnsToTheList() {
        // 2000 bytes of 7 with no track registered for this uri, so audio extraction fails and the
        // player returns to the list.
        open(File(app.cacheDir, "broken.mp4").apply { writeBytes(ByteArray(2000) { 7 }) })
        waitFor("the list") { nav.currentDestination?.id == R.id.main_fragment }
        assertEquals("Failed to extract the audio", ShadowToast.getTextOfLatestToast())
    }

    private fun rateButton(id: Int) =
        (player.childFragmentManager.findFragmentByTag("RATE") as RateUsDialogFragment).dialog!!.findViewById<View>(id)

    @Test
    fun firstPlayerStartShowsTheHintAndTheRateDialog() {
        // Removing the flag makes the player's first start show the hint splash and the rate
        // dialog.
        prefs.edit().remove("player_first_run").commit()
        open(clip())
        assertEquals(View.VISIBLE, view<View>(R.id.splashScreen).visibility)
        view<View>(R.id.splashScreen).performClick()
        assertEquals(View.GONE, view<View>(R.id.splashScreen).visibility)
        rateButton(R.id.buttonRateDecline).performClick()
        // Declining stores true, and confirming on the next first start stores false and opens the
        // Play Store page.
        assertEquals(true, prefs.all["rateUsDeclined"])

        prefs.edit().remove("player_first_run").commit()
        open(clip())
        rateButton(R.id.buttonRateConfirm).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.synetra.videoverb", store.dataString)
        assertEquals(false, prefs.all["rateUsDeclined"])
    }
}
