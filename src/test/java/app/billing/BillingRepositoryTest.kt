/*
 * Checks that a purchase delivered to the repository's purchase listener is stored and opens only
 * its own gate. The reverb SKU unlocks reverb but not exports; the yearly exports SKU then unlocks
 * exports. The state changes arrive asynchronously, so the test observes the LiveData and polls it
 * while draining the main looper. tearDown resets the process-wide database, the repository and
 * Koin so the next test starts fresh.
 */
package app.billing

import android.os.Looper
import androidx.lifecycle.LiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.synetra.videoverb.billing.localdb.LocalBillingDb
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class BillingRepositoryTest {

    @After
    fun tearDown() {
        // The database and the repository are process-wide: later tests start with new ones.
        LocalBillingDb.INSTANCE?.close()
        LocalBillingDb.INSTANCE = null
        BillingRepository.instance = null
        stopKoin()
        Timber.uprootAll()
    }

    /**
     * Builds a Purchase for the given SKU from hand-written purchase JSON, with a purchase token
     * that is unique to that SKU.
     */
    private fun purchased(sku: String) = Purchase(
        """{"orderId":"GPA.1","packageName":"com.synetra.videoverb","productId":"$sku","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$sku"}""",
        "signature"
    )

    private fun LiveData<Boolean>.awaitTrue() {
        // Polls up to 250 times with 20 ms sleeps, about five seconds in all, and runs the main
        // looper's tasks each round so posted LiveData updates land.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (value == true) return
            Thread.sleep(20)
        }
        throw AssertionError("the purchase state never became true")
    }

    @Test
    fun aPurchasedSkuDeliveredToTheListenerIsStoredAndUnlocksItsGate() {
        val repository = BillingRepository.instance!!
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Keeps both LiveData observed, so their values are updated while the test polls them.
        repository.reverbPurchased.observeForever {}
        repository.exportsPurchased.observeForever {}

        repository.onPurchasesUpdated(ok, mutableListOf(purchased("customreverb1")))
        repository.reverbPurchased.awaitTrue()
        assertTrue(repository.customReverb.value.value!!.purchased)
        // The reverb purchase must leave the exports gate closed; null also passes here, since the
        // check is only for not true.
        assertFalse(repository.exportsPurchased.value == true)

        repository.onPurchasesUpdated(ok, mutableListOf(purchased("yearly_video_exports_videoverb")))
        repository.exportsPurchased.awaitTrue()
        assertTrue(repository.exportPurchase.value.value!!.purchased)
    }
}
