/*
 * Keeps the local record of in-app purchases in step with Google Play Billing. Connecting resets
 * both stored entitlements to not acquired, then queries in-app and subscription purchases. Every
 * purchased product found is written back as acquired. The same processing runs for purchase
 * updates, which arrive through onPurchasesUpdated. Writes go to the purchase DAO of a shared
 * LocalBillingDb on the IO dispatcher. Callers observe the results through the LiveData
 * properties, which reflect the database rather than Billing directly.
 */
package app.billing

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.synetra.videoverb.billing.localdb.LocalBillingDb

import app.export.ProductIds
import app.reverb.CustomReverbEntity
import app.reverb.ExportPurchase
import app.reverb.PurchaseEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class BillingRepository(val application: Application) : PurchasesUpdatedListener {

    companion object {
        /**
         * Volatile makes a write from one thread visible to all other threads.
         */
        @Volatile
        var instance: BillingRepository? = null
    }

    /**
     * Must be assigned before connectToBillingService, or an UninitializedPropertyAccessException
     * is thrown.
     */
    lateinit var billingClient: BillingClient

    // Shared database instance, created once under the lock of the database's companion.
    private val localDb by lazy {
        // Double-checked locking: the second null check inside synchronized stops two threads from
        // each building a database.
        LocalBillingDb.INSTANCE ?: synchronized(LocalBillingDb) {
            LocalBillingDb.INSTANCE
                ?: LocalBillingDb.buildDatabase(application.applicationContext).also { LocalBillingDb.INSTANCE = it }
        }
    }

    // The stored purchases, one state read under several names: the entity rows (customReverb,
    // exportPurchase) and whether each is bought (reverbPurchased, exportsPurchased).
    @JvmField
    val customReverb: Lazy<LiveData<CustomReverbEntity?>> = lazy { localDb.getPurchaseDao().getCustomReverb() }
    @JvmField
    val exportPurchase: Lazy<LiveData<ExportPurchase?>> = lazy { localDb.getPurchaseDao().getUnlimitedExport() }
    /**
     * Shows false both when there is no row yet and when the row has acquired set to false.
     */
    val reverbPurchased: LiveData<Boolean> by lazy { customReverb.value.map { it?.acquired == true } }
    val exportsPurchased: LiveData<Boolean> by lazy { exportPurchase.value.map { it?.acquired == true } }

    fun connectToBillingService() {
        billingClient.startConnection(object : BillingClientStateListener {

            // This callback runs after startConnection returns; on any response code other than
            // OK, only the debug message is logged and nothing is stored.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Timber.d("onBillingSetupFinished successfully")
                    // Both entitlements are cleared first, so a product no longer returned by the
                    // queries ends up not acquired.
                    updatePurchase(CustomReverbEntity(false))
                    updatePurchase(ExportPurchase(false))

                    Timber.d("queryPurchases")
                    // In-app products and subscriptions are separate query types, so both are
                    // needed to find every owned product.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, { it, purchases -> processPurchases(purchases) })
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, { it, purchases -> processPurchases(purchases) })

                } else {
                    Timber.d(billingResult.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() {
                Timber.d("onBillingServiceDisconnected")
                // Reconnects straight away, with no delay or retry limit.
                connectToBillingService()
            }
        })
    }

    private fun processPurchases(purchases: List<Purchase>) {
        Timber.d("processPurchases called: ${purchases.size}")
        purchases.forEach { purchase ->
            Timber.d("purchase: $purchase")
            // Only the first product id of a purchase is checked; a purchase with no product ids
            // gets null and matches nothing.
            val sku = purchase.skus.firstOrNull()
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // ProductIds sets are checked first, then the literal ids below. An id matching
                // both paths is written twice, which gives the same stored result.
                if (ProductIds.customReverbIds.contains(sku)) {
                    updatePurchase(CustomReverbEntity(true))
                } else if (ProductIds.verbExportIds.contains(sku)) {
                    updatePurchase(ExportPurchase(true))
                }
                // For example, a purchased "full_access" marks exports acquired, and "eq" marks
                // custom reverb acquired.
                when (sku) {
                    "full_access", "exports_vm" -> updatePurchase(ExportPurchase(true))
                    "eq" -> updatePurchase(CustomReverbEntity(true))
                    else -> {
                    }
                }
                Timber.d("processPurchases purchases are $purchase")
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Timber.d("Received a pending purchase of SKU: $sku")
            }
        }
    }

    private fun updatePurchase(purchase: PurchaseEntity) {
        // Each call starts its own coroutine on the IO dispatcher, so the database write runs off
        // the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            localDb.getPurchaseDao().upsert(purchase)
        }
    }

    /**
     * Receives the result of purchase flows. A null list with OK is ignored, and
     * SERVICE_DISCONNECTED triggers a reconnect.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        Timber.d("onPurchasesUpdated: responseCode=${result.responseCode}")
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.let { processPurchases(purchases) }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToBillingService()
            }
            else -> {
                Timber.d(result.debugMessage)
            }
        }
    }


}
