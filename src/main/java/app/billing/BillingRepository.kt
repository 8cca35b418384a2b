package app.billing

import android.app.Application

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

class BillingRepository(private val application: Application) : PurchasesUpdatedListener {

    companion object {
        @Volatile
        var instance: BillingRepository? = null
    }

    lateinit var billingClient: BillingClient

    // Shared database instance, created once under the lock of the database's companion.
    private val localDb by lazy {
        LocalBillingDb.INSTANCE ?: synchronized(LocalBillingDb) {
            LocalBillingDb.INSTANCE
                ?: LocalBillingDb.buildDatabase(application.applicationContext).also { LocalBillingDb.INSTANCE = it }
        }
    }
    private val inAppDao by lazy { localDb.purchaseDao().inAppDao() }
    private val subscriptionDao by lazy { localDb.purchaseDao().subscriptionDao() }

    fun connect() {
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    qd.a_2.a.a("onBillingSetupFinished successfully")
                    updatePurchase(CustomReverbEntity(false))
                    updatePurchase(ExportPurchase(false))

                    qd.a_2.a.a("queryPurchases")
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, { it, purchases -> processPurchases(purchases) })
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, { it, purchases -> processPurchases(purchases) })

                } else {
                    qd.a_2.a.a(billingResult.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() {
                qd.a_2.a.a("onBillingServiceDisconnected")
                connect()
            }
        })
    }

    private fun processPurchases(purchases: List<Purchase>) {
        qd.a_2.a.a("processPurchases called: ${purchases.size}")
        purchases.forEach { purchase ->
            qd.a_2.a.a("purchase: $purchase")
            val sku = purchase.skus.firstOrNull()
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (ProductIds.customReverbIds.contains(sku)) {
                    updatePurchase(CustomReverbEntity(true))
                } else if (ProductIds.verbExportIds.contains(sku)) {
                    updatePurchase(ExportPurchase(true))
                }
                when (sku) {
                    "full_access", "exports_vm" -> updatePurchase(ExportPurchase(true))
                    "eq" -> updatePurchase(CustomReverbEntity(true))
                    else -> {
                    }
                }
                qd.a_2.a.a("processPurchases purchases are $purchase")
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                qd.a_2.a.a("Received a pending purchase of SKU: $sku")
            }
        }
    }

    private fun updatePurchase(purchase: PurchaseEntity) {
        CoroutineScope(Dispatchers.IO).launch {
            localDb.purchaseDao().insert(purchase)
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        qd.a_2.a.a("onPurchasesUpdated: responseCode=${result.responseCode}")
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.let { processPurchases(purchases) }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connect()
            }
            else -> {
                qd.a_2.a.a(result.debugMessage)
            }
        }
    }


}
