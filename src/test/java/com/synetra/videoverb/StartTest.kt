/*
 * These tests cover MainActivity's start paths under Robolectric. A first start forwards to
 * onboarding, whose back press relaunches MainActivity in a cleared task. A later start, marked by
 * the first_run flag, shows the video list with a toolbar and a drawer whose Purchase Pro item
 * opens the paywall. Other tests check the permission request with its denial toast, and that
 * Timber logs arrive under the FirebaseCrashlytics tag. tearDown stops Koin and uproots Timber so
 * the next test can start them again.
 */
package com.synetra.videoverb

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.synetra.payments.ui.PaywallActivity
import com.synetra.videoverb.onboarding.OnboardingActivity
import com.synetra.videoverb.ui.VideoListFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @After
    fun tearDown() {
        stopKoin()
        Timber.uprootAll()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Storing first_run as true sends MainActivity down the later-start path, as the tests below
     * show. commit writes synchronously, before the activity is built.
     */
    private fun markStartedBefore() =
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.synetra.videoverb", Context.MODE_PRIVATE)
            .edit().putBoolean("first_run", true).commit()

    @Test
    fun firstStartShowsOnboardingPagesWithTabsAndBackRelaunchesTheApp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without the flag, MainActivity starts onboarding and finishes itself.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component?.className)
        assertTrue(main.isFinishing)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, next).setup().get()
        idle()
        val pager = onboarding.findViewById<ViewPager2>(R.id.pager)
        val tabs = onboarding.findViewById<TabLayout>(R.id.tab_layout)
        // The page count comes from the onboarding titles array, and the tabs mirror the pages, so
        // both show three.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(3, tabs.tabCount)
        assertEquals("Pick a video", onboarding.findViewById<TextView>(R.id.onboarding_title).text)
        // Selecting a tab moves the pager to that page once the looper has run.
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(2, pager.currentItem)

        onboarding.onBackPressed()
        val restart = shadowOf(onboarding).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // The relaunch clears the task, so onboarding is no longer on the back stack.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(onboarding.isFinishing)

        // The relaunch is a later start: it shows the main screen.
        val relaunched = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertFalse(relaunched.isFinishing)
        assertNotNull(relaunched.findViewById<DrawerLayout>(R.id.drawerLayout))
    }

    @Test
    fun laterStartShowsListWithToolbarAndDrawerWhosePurchaseProOpensThePaywall() {
        markStartedBefore()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The start destination is main_fragment, which hosts VideoListFragment as the primary
        // navigation fragment.
        assertEquals(R.id.main_fragment, navHost.navController.currentDestination?.id)
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is VideoListFragment)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull("drawer icon", toolbar.navigationIcon)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opened without animation, so a single idle is enough for the drawer to count as open.
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val item = menu.findItem(R.id.purchase_pro)
        assertTrue(item.isVisible)
        assertEquals("Purchase Pro", item.title.toString())

        // Runs the item as a menu tap would: the paywall activity is started and the drawer starts
        // its closing slide.
        menu.performIdentifierAction(R.id.purchase_pro, 0)
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        repeat(20) { // the frames of the drawer's closing slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun permissionsAreAskedAndDenyingThemShowsTheToast() {
        markStartedBefore()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Asked with request code 1, for exactly REQUIRED_PERMISSIONS in their declared order.
        assertEquals(1, request.requestCode)
        assertEquals(MainActivity.REQUIRED_PERMISSIONS.toList(), request.requestedPermissions.toList())

        // One denial among grants is a denial.
        val results = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_GRANTED)
        shadowOf(activity.application).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS)
        activity.onRequestPermissionsResult(1, MainActivity.REQUIRED_PERMISSIONS, results)
        assertEquals(activity.getString(R.string.permission_request_declined_message),
            ShadowToast.getTextOfLatestToast())

        // With all of them granted, the next start asks for nothing and loads the videos.
        shadowOf(activity.application).grantPermissions(*MainActivity.REQUIRED_PERMISSIONS)
        val granted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Nothing is requested once every permission is already held.
        assertEquals(null, shadowOf(granted).lastRequestedPermission)
        // Polls up to 50 times at 100 ms each, about five seconds, for the background load to post
        // the video list.
        repeat(50) { if (granted.viewModel.videoFiles.value == null) { Thread.sleep(100); idle() } }
        assertNotNull(granted.viewModel.videoFiles.value)
    }

    @Test
    fun timberLogsReachTheCrashlyticsStandIn() {
        // Timber.d must arrive as an INFO entry, and Timber.e as an ERROR entry carrying the very
        // same exception object.
        Timber.d("started")
        val error = IllegalStateException("boom")
        Timber.e(error)
        val logs = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        assertTrue(logs.any { it.type == Log.INFO && it.msg == "started" })
        assertTrue(logs.any { it.type == Log.ERROR && it.throwable === error })
    }
}
