/*
 * Robolectric tests of MainActivity's video list: listing videos with their durations, rejecting
 * unsupported formats, picking a document, the empty state, reloading on a media change, and a
 * VIEW intent opening the player only once. Each test writes fake video files into a temporary
 * folder, and start() serves that folder through FolderMediaStore, prepares preferences and
 * permissions, and builds the activity. idle() lets work done off the main thread land in the UI.
 * The assertions read the NavController's current destination and the player entry's arguments.
 * tearDown clears the Koin and Glide singletons so the next test can set them up again.
 */
package com.synetra.videoverb.ui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synetra.payments.PreferencesInitializer
import com.synetra.videoverb.MainActivity
import com.synetra.videoverb.R
import com.synetra.videoverb.device.FolderMediaStore
import java.io.File
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * A fixed screen size gives the RecyclerView room to lay out the first two rows;
 * findViewHolderForAdapterPosition returns null for rows that are not laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class VideoListFragmentTest {
    /**
     * A fresh folder for each test, deleted afterwards; start() points FolderMediaStore at it.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** A picked document: its MIME type is the uri's "type" parameter. */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.MIME_TYPE)).apply { addRow(arrayOf(uri.getQueryParameter("type"))) }
        // getType answers null, so the type is available only through query.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * Set by start(). The recreation test needs it to rebuild the activity and reach the new
     * instance.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun tearDown() {
        // Ends the global Koin context so the next test's application can start one again;
        // Glide.tearDown drops the Glide singleton built on this test's context.
        stopKoin()
        Glide.tearDown()
    }

    /** A file with the mvhd box the media store reads its duration from. */
    private fun video(name: String, seconds: Int = 0) = File(folder.root, name).writeBytes(
        "....mvhd".toByteArray() + ByteBuffer.allocate(20).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).array())

    private fun start(intent: Intent? = null): MainActivity {
        // Set before the provider is registered, so the store lists this test's folder and not an
        // earlier test's.
        FolderMediaStore.folder = folder.root
        Robolectric.setupContentProvider(FolderMediaStore::class.java, "media")
        Robolectric.setupContentProvider(Documents::class.java, "docs")
        val app = RuntimeEnvironment.getApplication()
        PreferencesInitializer().create(app) // androidx.startup's part at process start
        // commit() writes synchronously, so the value is stored before the activity is built.
        app.getSharedPreferences("com.synetra.videoverb", Context.MODE_PRIVATE).edit().putBoolean("first_run", true).commit()
        // Grants every permission MainActivity lists as required, as if the user had already
        // allowed them.
        shadowOf(app).grantPermissions(*MainActivity.REQUIRED_PERMISSIONS)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup() takes the activity through create, start, resume and visible.
        return controller.setup().get()
    }

    /**
     * One idle() runs only the tasks already queued. Ten rounds with 30 ms pauses, about 300 ms in
     * all, give background loads time to post their results back to the main looper.
     */
    private fun idle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(30)
    }

    private val MainActivity.nav
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun assertPlayerOpened(activity: MainActivity, uri: String, name: String?) {
        assertEquals(R.id.playerFragment, activity.nav.currentDestination?.id)
        // getBackStackEntry throws if no player entry is on the back stack, and !! fails if it has
        // no arguments.
        val args = activity.nav.getBackStackEntry(R.id.playerFragment).arguments!!
        assertEquals(uri, args.getString("videoUri"))
        // The display name is null when the player is opened from a picked document or a VIEW
        // intent.
        assertEquals(name, args.getString("displayName"))
    }

    private fun pick(activity: MainActivity, uri: String) {
        shadowOf(activity).clickMenuItem(R.id.openFilePicker)
        // Takes the next intent started for a result and removes it from the queue; it is null if
        // nothing was started, and .intent then throws.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // Answers the picker with RESULT_OK and the chosen uri as the result's data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
    }

    @Test
    fun listShowsVideosWithDurationAndOverlay_andTapOpensThePlayer() {
        // Writes a duration of 65000 at a timescale of 1000, that is 65 s.
        video("a.mp4", 65)
        video("b.webm", 3)
        val activity = start().also { idle() }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerVideoList)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter!!.itemCount)
        val (mp4, webm) = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // 65 s is shown as 1 minute and 05 seconds, so "1:05".
        assertEquals("1:05", mp4.findViewById<TextView>(R.id.durationText).text.toString())
        assertEquals(View.GONE, mp4.findViewById<View>(R.id.itemOverlay).visibility)
        // The webm row carries the overlay, and tapping it is refused below.
        assertEquals(View.VISIBLE, webm.findViewById<View>(R.id.itemOverlay).visibility)
        // Glide sets this tag on a view it has started loading into, so a thumbnail load was
        // started.
        assertNotNull(mp4.findViewById<View>(R.id.thumbnail).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))

        webm.performClick()
        idle()
        assertEquals("Video format video/webm is not supported", ShadowToast.getTextOfLatestToast())
        // The refused tap leaves the list as the current destination.
        assertEquals(R.id.main_fragment, activity.nav.currentDestination?.id)
        // No idle() comes before the next assertion, so the tap on a supported video must navigate
        // synchronously.
        mp4.performClick()
        assertPlayerOpened(activity, "content://media/external/video/media/1", "a.mp4")
    }

    @Test
    fun pickedFileGoesThroughTheMimeChecks_andASupportedVideoOpensThePlayer() {
        video("a.mp4", 5)
        val activity = start()
        // The MIME type comes from the Documents provider: first a non-video, then an unsupported
        // video, then a supported one.
        pick(activity, "content://docs/1?type=image/png")
        idle()
        assertEquals("This file is not a video", ShadowToast.getTextOfLatestToast())
        pick(activity, "content://docs/2?type=video/webm")
        idle()
        assertEquals("Video format video/webm is not supported", ShadowToast.getTextOfLatestToast())
        pick(activity, "content://docs/3?type=video/mp4")
        // The player gets the picked uri unchanged.
        assertPlayerOpened(activity, "content://docs/3?type=video/mp4", null)
    }

    @Test
    fun noVideosShowTheEmptyStateWhoseButtonOpensThePicker_andAMediaChangeReloads() {
        val activity = start().also { idle() }
        val empty = activity.findViewById<View>(R.id.empty_video_list)
        assertEquals(View.VISIBLE, empty.visibility)
        activity.findViewById<View>(R.id.buttonSearchVideos).performClick()
        // The empty state's button launches the same ACTION_OPEN_DOCUMENT picker as the menu item.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).nextStartedActivityForResult.intent.action)

        video("a.mp4", 5)
        // Signals a change to the video collection; the list must query again without being
        // restarted.
        activity.contentResolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)
        idle()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerVideoList).adapter!!.itemCount)

        video("b.mp4", 3)
        activity.contentResolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)
        idle()
        // A second change also reloads, so the list keeps observing after its first reload.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerVideoList).adapter!!.itemCount)
    }

    @Test
    fun viewIntentOpensThePlayer_onceAcrossARecreation() {
        val clip = File(folder.root, "clip.mp4") // a video the player can play, so it stays
        // !! fails the test if the clip resource is missing.
        javaClass.getResourceAsStream("/player/clip.mp4")!!.use { clip.writeBytes(it.readBytes()) }
        val uri = Uri.fromFile(clip).toString()
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        assertPlayerOpened(activity, uri, null)
        // Recreated (e.g. rotated): the restored player is the only one above the list.
        controller.recreate()
        // controller.get() is the recreated activity. Popping one entry must reach the list; if
        // the VIEW intent were handled again, a second player would still be on top.
        controller.get().nav.popBackStack()
        assertEquals(R.id.main_fragment, controller.get().nav.currentDestination?.id)
    }
}
