/*
 * Drives the export flow end to end under Robolectric. setUp registers fake extractor tracks, a
 * pass-through AAC decoder and a SavingMediaStore that records inserts. player() launches
 * MainActivity, opens the player and waits for the engine, and it stores controller, activity and
 * nav for the test. exportUntilMerged and export() then tap the export menu and an option and poll
 * until the merge ends or a new options dialog shows. Tests check the files in the external cache
 * and the rows the store received. tearDown clears Koin and the billing singletons so the next
 * test starts fresh.
 */
package com.synetra.videoverb.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import app.billing.BillingRepository
import app.reverb.ExportPurchase
import com.synetra.payments.PreferencesInitializer
import com.synetra.payments.ui.PaywallActivity
import com.synetra.videoverb.MainActivity
import com.synetra.videoverb.R
import com.synetra.videoverb.billing.localdb.LocalBillingDb
import com.synetra.videoverb.device.DeviceAudioSystem
import com.synetra.videoverb.viewModels.PlayerViewModel
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import prefs.PrefsHolder

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of every test that loads libReverb
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceAudioSystem::class])
class ExportTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Export names derive from this file: clip.mp4 and clip.aac in the external cache,
     * clip_VideoVerb.* in the store.
     */
    private val video = File(app.cacheDir, "clip.mp4")
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController
    private lateinit var store: SavingMediaStore

    /**
     * The device: a video (its audio decodes as for PlayerTest; MediaExtractor reads one video track),
     * the encoder's result as an audio track, and a media store that keeps what is saved.
     */
    @Before
    fun setUp() {
        // With both flags present, the player's first-start hint and rate dialog stay hidden;
        // PlayerTest shows them by removing one flag.
        app.getSharedPreferences("com.synetra.videoverb", Context.MODE_PRIVATE).edit()
            .putBoolean("first_run", true).putBoolean("player_first_run", true).commit()
        shadowOf(app).grantPermissions(*MainActivity.REQUIRED_PERMISSIONS)
        PreferencesInitializer().create(app) // androidx.startup's part at process start
        javaClass.getResourceAsStream("/player/clip.mp4")!!.use { video.writeBytes(it.readBytes()) }
        // The audio extracted from the video: 8192 bytes where byte i is i / 32, so byte 64 is 2,
        // a ramp rising every 32 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(app.externalCacheDir, "extracted.aac").path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1), ByteArray(8192) { (it / 32).toByte() })
        // The decoder copies each input buffer to output unchanged, so the decoded PCM equals the
        // extracted bytes.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
            ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        // The video track is keyed to clip.mp4's exact uri, so any other file yields no video
        // track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(video), null),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), ByteArray(3000) { 1 })
        // The encoder's result, read back as a 500-byte track; together with the 3000-byte video
        // track it gives the 3500-byte muxed file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(app.externalCacheDir, "_result_audio.aac").path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), ByteArray(500) { 2 })
        // Registered under the "media" authority, so MediaStore uris resolve to this provider.
        store = Robolectric.setupContentProvider(SavingMediaStore::class.java, "media")
    }

    @After
    fun tearDown() {
        // Koin is started again by the next test's application, so the global context must be
        // empty first.
        stopKoin()
        // A new process next time: no purchase database nor billing left from this test.
        LocalBillingDb.INSTANCE?.close()
        LocalBillingDb.INSTANCE = null
        BillingRepository.instance = null
    }

    /**
     * Polls done(). Each round runs the main looper 10 ms of fake time and sleeps 5 ms of real
     * time so background work can advance. After 60 s of wall time the assert fails and reports
     * the latest toast as the likely cause.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * Defaults to the shared clip. The wait ends only once the primary navigation fragment is a
     * PlayerFragment and its PlayerViewModel reports reverbReady true.
     */
    private fun player(file: File = video): PlayerFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        nav = activity.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.action_videoListFragment_to_playerFragment,
            bundleOf("videoUri" to Uri.fromFile(file).toString(), "displayName" to file.name))
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        waitFor("the engine") {
            // Before navigation settles, the fragment may be another type; the safe cast and ==
            // true keep polling instead of failing.
            val player = host.childFragmentManager.primaryNavigationFragment as? PlayerFragment
            player?.let { ViewModelProvider(it)[PlayerViewModel::class.java].reverbReady.value } == true
        }
        return host.childFragmentManager.primaryNavigationFragment as PlayerFragment
    }

    private fun exportOptionsShown(player: PlayerFragment) =
        player.requireView().findViewById<View>(R.id.export_options).visibility == View.VISIBLE

    /** Export with premium: the option [optionId] is tapped and the merge runs until it ends. */
    private fun exportUntilMerged(optionId: Int, player: PlayerFragment, then: () -> Unit = {}) {
        // Premium is set before the tap, so export shows its options instead of the paywall.
        PrefsHolder.sharedPreferences.edit().putBoolean("premium", true).commit()
        shadowOf(activity).clickMenuItem(R.id.export)
        waitFor("export options") { exportOptionsShown(player) }
        player.requireView().findViewById<View>(optionId).performClick()
        // then runs after the option tap but before the wait, for example to stop the activity
        // while the merge runs.
        then()
        // The merge counts as finished once the progress bar is GONE.
        waitFor("merge") { player.requireView().findViewById<View>(R.id.progressBar).visibility == View.GONE }
    }

    /** Export with premium, then the option [optionId]; returns the options dialog shown after the merge. */
    private fun export(optionId: Int, player: PlayerFragment = player()): DialogFragment {
        // A dialog left from an earlier export on the same player is remembered, so only a new
        // instance ends the wait.
        val shown = player.childFragmentManager.findFragmentByTag("VideoOptionsDialogFragment")
        exportUntilMerged(optionId, player)
        var dialog: DialogFragment? = null
        waitFor("the options dialog") {
            dialog = player.childFragmentManager.findFragmentByTag("VideoOptionsDialogFragment") as DialogFragment?
            dialog !== shown && dialog?.dialog?.isShowing == true
        }
        // Non-null, because the wait returns only once dialog?.dialog?.isShowing is true.
        return dialog!!
    }

    private fun click(dialog: DialogFragment, id: Int) = dialog.dialog!!.findViewById<View>(id).performClick()

    @Test
    fun aVideoThatCantBeMuxedShowsItsErrorAndNoOptions() {
        // The device reads no video track from this copy.
        val other = File(app.cacheDir, "other.mp4").apply { writeBytes(video.readBytes()) }
        val player = player(other)
        exportUntilMerged(R.id.optionExportVideo, player)
        // Runs the tasks the failed merge posted, including its toast, before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        assertNull(player.childFragmentManager.findFragmentByTag("VideoOptionsDialogFragment"))
    }

    @Test
    fun anExportThatEndsInTheBackgroundShowsItsOptionsOnReturn() {
        val player = player()
        // The activity is paused and stopped right after the option tap, so the merge ends while
        // it is in the background.
        exportUntilMerged(R.id.optionExportAudio, player) { controller.pause().stop() }
        // No dialog while stopped; only restart and resume bring it up.
        assertNull(player.childFragmentManager.findFragmentByTag("VideoOptionsDialogFragment"))
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = player.childFragmentManager.findFragmentByTag("VideoOptionsDialogFragment") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
    }

    @Test
    fun exportOpensThePaywallWithoutPremiumAndItsReturnWithPremiumTheOptions() {
        val player = player()
        shadowOf(activity).clickMenuItem(R.id.export)
        var paywall: Intent? = null
        // nextStartedActivityForResult consumes the intent, so it is saved in paywall for the
        // result and the asserts.
        waitFor("paywall") { paywall = shadowOf(activity).nextStartedActivityForResult?.intent; paywall != null }
        assertEquals(PaywallActivity::class.java.name, paywall!!.component!!.className)
        assertEquals("main-android-exports", paywall!!.getStringExtra("com.synetra.payments.paywall_id"))
        assertTrue(!exportOptionsShown(player))

        // Bought on the paywall, which hands back its own intent.
        PrefsHolder.sharedPreferences.edit().putBoolean("premium", true).commit()
        // The same intent serves as the request to match and as the returned data.
        shadowOf(activity).receiveResult(paywall, Activity.RESULT_OK, paywall)
        assertTrue(exportOptionsShown(player))

        // An export purchase opens them too.
        player.requireView().findViewById<View>(R.id.viewOverlay).performClick()
        assertTrue(!exportOptionsShown(player))
        PrefsHolder.sharedPreferences.edit().putBoolean("premium", false).commit()
        // The upsert runs on its own thread and is joined, so the row exists before the export
        // tap.
        thread { LocalBillingDb.getInstance(app).getPurchaseDao().upsert(ExportPurchase(true)) }.join()
        shadowOf(activity).clickMenuItem(R.id.export)
        waitFor("export options") { exportOptionsShown(player) }
    }

    @Test
    fun videoExportIsSavedUnderDcimAndShowsTheSuccessScreen() {
        val dialog = export(R.id.optionExportVideo)
        // The reverb sound is muxed with the video's own track in the external cache.
        assertEquals(3000L + 500, File(app.externalCacheDir, "clip.mp4").length())
        click(dialog, R.id.save)
        waitFor("success screen") { nav.currentDestination?.id == R.id.exportSuccessFragment }
        // single() also asserts that saving inserted exactly one row.
        val (uri, values) = store.rows.single()
        assertTrue(uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()))
        assertEquals("DCIM/VideoVerb", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("clip_VideoVerb.mp4", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The bytes written through the resolver equal the muxed file.
        assertEquals(3500L, store.file(uri).length())
    }

    @Test
    fun audioExportIsSavedAsAacUnderMusic() {
        val dialog = export(R.id.optionExportAudio)
        val aac = File(app.externalCacheDir, "clip.aac")
        // One second of the engine's silence, encoded in ADTS frames.
        assertEquals(0xFFF1, aac.readBytes().let { (it[0].toInt() and 0xff shl 8) or (it[1].toInt() and 0xff) })
        // Size is taken before saving, to compare with what the store receives.
        val size = aac.length()
        click(dialog, R.id.save)
        waitFor("success screen") { nav.currentDestination?.id == R.id.exportSuccessFragment }
        val (uri, values) = store.rows.single()
        assertTrue(uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()))
        assertEquals("Music/VideoVerb", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("clip_VideoVerb.aac", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("audio/aac", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals(size, store.file(uri).length())
    }

    @Test
    fun aSisterAppOpensWhenInstalledElseItsStorePage() {
        val player = player()
        click(export(R.id.optionExportAudio, player), R.id.audiomaster)
        // Without the sister package installed, the app falls back to a store page. This local
        // store hides the SavingMediaStore field.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.synetra.audiomaster", store.dataString)

        val pkg = "com.synetra.audiomaster.pro"
        val main = ComponentName(pkg, "$pkg.Main")
        // The package manager now lists a launcher activity for the pro package, so the second tap
        // opens it directly.
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        click(export(R.id.optionExportAudio, player), R.id.audiomaster)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(main, opened.component)
        // The exported audio is handed over through the app's file provider as a content uri.
        assertEquals("content://com.synetra.videoverb.fileprovider/external_cache/clip_1.aac", opened.dataString)
    }

    @Test
    fun eachWayOffTheSuccessScreenReturnsToTheList() {
        // Builds the activity without opening a player, so controller stays unset; no test here
        // needs it.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        nav = activity.findNavController(R.id.nav_host_fragment)
        val ways = listOf<(View) -> Unit>(
            { it.findViewById<View>(R.id.buttonDone).performClick() },
            { it.findViewById<View>(R.id.buttonClose).performClick() },
            { it.findViewById<View>(R.id.buttonNewVideo).performClick() },
            { shadowOf(activity).clickMenuItem(R.id.action_close) },
            { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) })
        for (way in ways) {
            // Navigates straight to the success screen before each way, so the ways do not depend
            // on one another.
            nav.navigate(R.id.exportSuccessFragment)
            shadowOf(Looper.getMainLooper()).idle()
            val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            // Each way gets the success screen's view: three button taps, the close menu item and
            // a back key-up.
            way(host.childFragmentManager.primaryNavigationFragment!!.requireView())
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.id.main_fragment, nav.currentDestination?.id)
        }
    }
}

/** The device's media store while saving: keeps each inserted row and the bytes written to it. */
class SavingMediaStore : ContentProvider() {
    /**
     * Each entry pairs the row uri given by insert with a copy of the values it was sent.
     */
    val rows = mutableListOf<Pair<Uri, ContentValues>>()
    /**
     * Lazy, because context is only available once Robolectric has attached the provider.
     */
    private val dir by lazy { File(context!!.cacheDir, "media-store").apply { mkdirs() } }

    /**
     * Flattens the uri path into one file name: .../external/video/media/1 becomes
     * _external_video_media_1.
     */
    fun file(uri: Uri) = File(dir, uri.path!!.replace('/', '_'))

    /** A new row's bytes go to [file] (as a plain stream: Robolectric can't close a provider's file descriptor). */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, rows.size + 1L).also { row ->
            rows += row to ContentValues(values)
            // Makes the resolver's openOutputStream on this row return a new stream to file(row),
            // which truncates it each time.
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(row) { FileOutputStream(file(row)) }
        }

    override fun onCreate() = true
    /**
     * Saving needs only insert; queries give no cursor and the other calls change nothing.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}
