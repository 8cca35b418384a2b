package com.synetra.videoverb.ui.player

// THROWAWAY (h6-others): runs the unrouted screens once; deleted after the run.
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import androidx.viewpager2.widget.ViewPager2
import callbacks.MenuItemCallback
import com.synetra.sidemenu.SideMenuFragment
import com.synetra.videoverb.R
import com.synetra.videoverb.ui.reverb.AudioEffectViewModel
import com.synetra.videoverb.utils.Reverb
import java.io.File
import menu.SideMenuItem
import org.junit.After
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class H6ThrowawayRunTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun show(name: String, activity: AppCompatActivity) {
        idle()
        val root = activity.window.decorView
        println("[$name] texts: " + texts(root))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("/tmp/h6-png/$name.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun host(fragment: Fragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity
    }

    @Test
    fun sideMenu() {
        var itemClicked = false
        val menu = SideMenuFragment()
        menu.extraMenuItems = listOf(SideMenuItem("Extra item", MenuItemCallback { itemClicked = true }))
        var closed = 0
        menu.onMenuClosed = { closed++ }
        val activity = host(menu)
        show("side-menu", activity)
        val apps = menu.requireView().findViewById<LinearLayout>(R.id.side_menu_apps_layout)
        println("app panels: ${apps.childCount}")
        apps.getChildAt(0).performClick()
        println("app panel opens: ${shadowOf(activity).nextStartedActivity?.data}")
        menu.requireView().findViewById<View>(R.id.side_menu_leaderboard_btn).performClick()
        menu.requireView().findViewById<View>(R.id.side_menu_enigma_btn).performClick()
        println("enigma opens: ${shadowOf(activity).nextStartedActivity?.data}")
        val holder = menu.requireView().findViewById<LinearLayout>(R.id.side_menu_items_holder)
        holder.getChildAt(0).performClick()
        println("extra item clicked=$itemClicked closed=$closed")
    }

    @Test
    fun playerB() {
        app.getSharedPreferences("com.synetra.videoverb", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit()
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(app.externalCacheDir, "extracted.aac").path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1), ByteArray(8192) { (it / 32).toByte() })
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
            ShadowMediaCodec.CodecConfig(1024, 1024) { input, output -> output.put(input) })
        val clip = File(app.cacheDir, "clip.mp4").apply {
            this@H6ThrowawayRunTest.javaClass.getResourceAsStream("/player/clip.mp4")!!.use { writeBytes(it.readBytes()) }
        }
        val player = PlayerFragment().apply { arguments = bundleOf("inputUri" to Uri.fromFile(clip).toString()) }
        val activity = host(player)
        val reverb = GlobalContext.get().get<Reverb>()
        waitFor("engine") { reverb.initialized.get() }
        println("engine: " + reverb.state())
        val dialogs = activity.supportFragmentManager.fragments.map { it.javaClass.simpleName }
        println("fragments: $dialogs")
        activity.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().forEach { it.dismissNow() }
        val pager = player.requireView().findViewById<ViewPager2>(R.id.viewPager)
        (pager.parent as View).visibility = View.VISIBLE // hidden in the shared layout; shown for this run
        show("player-b", activity)
        player.requireView().findViewById<View>(R.id.tabCustomReverb).performClick()
        idle()
        println("pager page: ${pager.currentItem}")
        val effects = activity.getViewModel<AudioEffectViewModel>()
        val page = player.childFragmentManager.fragments.first { it.javaClass.simpleName == "CustomReverbFragment" }
        page.requireView().findViewById<CompoundButton>(R.id.effectEnabled).performClick()
        idle()
        println("custom reverb: ${effects.customReverbState.value} preset: ${effects.presetReverbState.value}")
        println("engine: " + reverb.state())
        show("player-b-custom", activity)
    }
}
