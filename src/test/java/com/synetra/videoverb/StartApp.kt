/*
 * Plays one app start as a test. It restores preferences from the device folder and creates the
 * androidx.startup provider, plus a folder-backed media provider when asked. It grants the
 * permissions and launches MainActivity. While the current activity is finishing, it follows the
 * intent that activity started, so the run ends on the first activity that stays. Preferences are
 * copied back at the end, so the next run continues from this one's state.
 */
package com.synetra.videoverb

import android.app.Activity
import android.app.QueuedWork
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.synetra.videoverb.device.FolderMediaStore
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The start of the app, with Robolectric playing the device (README "Start"): the manifest's Application,
 * the launcher activity from the launch intent, or a VIEW intent for -Dstart.video=FILE;
 * -Dstart.videos=DIR serves that folder as the media store. The app's data (shared preferences) lives on
 * in target/device between starts, so the first start differs from the next. Prints the screen's visible
 * texts and saves target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * Can be overridden with -Dstart.device; the preferences carried between runs live in its
     * shared_prefs folder.
     */
    private val device = File(System.getProperty("start.device", "target/device"))

    @After
    fun tearDown() = stopKoin()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = File(app.dataDir, "shared_prefs")
        // Replaces the app's preferences with the saved ones. When the device folder has none, the
        // run starts with empty preferences, as a first start does.
        File(device, "shared_prefs").takeIf { it.isDirectory }?.copyRecursively(prefs, overwrite = true)
        // the device creates the manifest's providers: androidx.startup runs the app's initializers
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        System.getProperty("start.videos")?.let {
            FolderMediaStore.folder = File(it)
            Robolectric.setupContentProvider(FolderMediaStore::class.java, "media")
        }
        // Granted up front, so MainActivity does not stop at a permission request.
        shadowOf(app).grantPermissions(*MainActivity.REQUIRED_PERMISSIONS)

        val video = System.getProperty("start.video")?.let { File(it) }
        val intent = if (video != null) {
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), FolderMediaStore.mimeOf(video))
        } else {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        }
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        // Follows the chain of started activities until one stays. An activity that finishes
        // without starting another ends the loop, and that finishing activity is the one reported.
        while (activity.isFinishing) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
            settle()
        }

        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println(it) }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val png = File("target/start/screen.png").apply { parentFile!!.mkdirs() }
        val root = activity.window.decorView
        // Draws the whole window into an ARGB bitmap, then stores it as a PNG at quality 100.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")

        // Waits until preference writes made with apply reach disk, so the files copied back are
        // complete.
        QueuedWork.waitToFinish()
        if (prefs.isDirectory) prefs.copyRecursively(File(device, "shared_prefs"), overwrite = true)
    }

    /** Lets the main looper and the app's background work run for a while. */
    private fun settle() {
        // About two seconds in all: each of the 20 rounds advances the looper clock by 100 ms and
        // sleeps 100 ms of real time, so background threads can finish and post their results.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        // A final idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Collects texts depth-first in child order, skipping hidden subtrees and blank texts.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
