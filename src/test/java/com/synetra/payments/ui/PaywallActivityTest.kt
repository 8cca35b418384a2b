/*
 * These tests drive PaywallActivity under Robolectric, with the preferences and the Selnodex
 * client initialized by hand before each test. Each test opens the activity for a paywall id
 * passed in the intent extra and lets the main looper run. It then checks the product rows, button
 * texts and visibilities, the buy and restore answers, the link intents or the error view.
 * Purchaser info set on Selnodex carries over between tests, so tearDown resets it and also stops
 * Koin and Timber so the next test can start them again.
 */
package com.synetra.payments.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.selnodex.Selnodex
import com.selnodex.models.AccessLevelInfoModel
import com.selnodex.models.PurchaserInfoModel
import com.synetra.payments.PreferencesInitializer
import com.synetra.payments.SelnodexInitializer
import com.synetra.videoverb.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import prefs.PrefsHolder
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PaywallActivityTest {

    @Before
    fun startUp() {
        // What androidx.startup's provider does at process start on a device; Robolectric does not.
        PreferencesInitializer().create(RuntimeEnvironment.getApplication())
        SelnodexInitializer().create(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // An empty access-level map leaves no level active, so no test inherits an unlock.
        Selnodex.setPurchaserInfo(PurchaserInfoModel(emptyMap()))
        stopKoin()
        Timber.uprootAll()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through its start lifecycle. The idle afterwards runs the work
     * posted to the main looper during creation, before any check.
     */
    private fun open(paywallId: String): PaywallActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PaywallActivity::class.java)
            .putExtra("com.synetra.payments.paywall_id", paywallId)
        return Robolectric.buildActivity(PaywallActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * The product rows are the products list's current children, in display order.
     */
    private fun PaywallActivity.rows() = binding.products.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun List<View>.texts(id: Int) = map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun showsTheProductsWithTheLastSelectedAndATapMovesTheSelection() {
        val activity = open("main-android-exports")
        assertEquals(View.VISIBLE, activity.binding.paywall.visibility)
        assertEquals(View.GONE, activity.binding.progress.visibility)
        assertEquals("Unlimited exports", activity.binding.title.text.toString())
        val rows = activity.rows()
        assertEquals(listOf("Unlimited exports", "Exports for 6 months", "Yearly exports"), rows.texts(R.id.title))
        assertEquals(listOf("Lifetime", "6 months", "1 year"), rows.texts(R.id.period))
        assertEquals(listOf("$9.99", "$4.99", "$7.99"), rows.texts(R.id.price))
        // The last product starts selected; the button text and the visible description follow
        // from that selection.
        assertEquals(listOf(false, false, true), rows.map { it.isSelected })
        assertEquals("Start free trial", activity.binding.button.text.toString())
        assertEquals(View.VISIBLE, activity.binding.description.visibility)

        // Tapping the first, lifetime row moves the selection there. The button changes to a
        // one-time buy, and the description becomes INVISIBLE, so it keeps its space.
        rows[0].performClick()
        idle()
        assertEquals(listOf(true, false, false), activity.rows().map { it.isSelected })
        assertEquals("Buy once", activity.binding.button.text.toString())
        assertEquals(View.INVISIBLE, activity.binding.description.visibility)
    }

    @Test
    fun buyAnswersNotPurchasedAndUnlocksNothing() {
        val activity = open("main-android-reverb")
        // Buying here answers not purchased: the activity stays open and neither flag is stored as
        // true.
        activity.binding.button.performClick()
        idle()
        assertFalse(activity.isFinishing)
        assertFalse(PrefsHolder.sharedPreferences.getBoolean("reverb", false))
        assertFalse(PrefsHolder.sharedPreferences.getBoolean("premium", false))
    }

    @Test
    fun restoreFindsNothingButRestoresAnActivePremiumAccessLevel() {
        val activity = open("main-android")
        // With no active access level, restore shows the failure toast and the activity stays
        // open.
        activity.binding.restore.performClick()
        idle()
        assertEquals("Couldn't restore a purchase", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // An active premium level makes the second restore succeed, so the activity finishes with
        // RESULT_OK.
        Selnodex.setPurchaserInfo(PurchaserInfoModel(mapOf("premium" to AccessLevelInfoModel("premium", "full_access", true))))
        activity.binding.restore.performClick()
        idle()
        assertEquals("The purchase has been restored!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun linksSendViewIntentsAndCloseFinishes() {
        val activity = open("main-android")
        val links = mapOf(
            activity.binding.faq to "https://www.app-vendor.example/faq",
            activity.binding.privacy to "https://www.app-vendor.example/termsandprivacy#privacy",
            activity.binding.terms to "https://www.app-vendor.example/termsandprivacy#terms"
        )
        // Each link sends an ACTION_VIEW intent with its address. nextStartedActivity also removes
        // the intent from the queue, so each round sees only its own intent.
        for ((view, link) in links) {
            view.performClick()
            val sent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(link, sent.dataString)
        }
        activity.binding.close.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAPaywallForTheIdTheErrorViewShows() {
        // An id that matches no paywall shows the error view in place of the paywall and the
        // progress. The error button finishes the activity.
        val activity = open("no-such-paywall")
        assertEquals(View.VISIBLE, activity.binding.error.visibility)
        assertEquals(View.GONE, activity.binding.paywall.visibility)
        assertEquals(View.GONE, activity.binding.progress.visibility)
        activity.binding.errorButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
