/*
 * Bridges a subscription-only billing connection to the app's main billing repository. A caller
 * must assign billingClient and localBillingDb before use, because both are lateinit and nothing
 * here sets them. Once connectToPlayBillingService succeeds, the subscriptions already owned are
 * queried and forwarded to app.billing.BillingRepository, the same way as new purchases delivered
 * to this listener. purchaseStateLiveData then follows the unlimited_export row, and
 * SubscriptionQueryCallback fills skuDetailsStateLiveData.
 */
package app.core.data.billing

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.core.data.billing.model.PurchaseState
import app.core.data.billing.model.SkuDetailsState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.synetra.videoverb.billing.localdb.LocalBillingDb
import timber.log.Timber

/**
 * Another version's billing repository, for BillingSharedViewModel. What it has in common with the
 * app's repository (app.billing.BillingRepository) is done there: purchases are handed to it, which
 * records them in the purchase database, and the purchase state is read from that database.
 */
class BillingRepository(context: Context) : PurchasesUpdatedListener {
    val application = context.applicationContext as Application
    lateinit var billingClient: BillingClient
    lateinit var localBillingDb: LocalBillingDb

    /**
     * Lazy, so the DAO is first touched on first read, and reading this before localBillingDb is
     * assigned throws. An empty table (a null row) and a row with acquired false both give
     * isPremium false.
     */
    val purchaseStateLiveData: LiveData<PurchaseState> by lazy {
        localBillingDb.getPurchaseDao().getUnlimitedExport().map { PurchaseState(it?.acquired == true) }
    }
    val skuDetailsStateLiveData = MutableLiveData<SkuDetailsState>()

    fun connectToPlayBillingService() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.d("onBillingSetupFinished: ${billingResult.responseCode}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Subscriptions already owned are routed through onPurchasesUpdated, so they
                    // reach the main repository by the same path as fresh purchases.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases -> onPurchasesUpdated(result, purchases) }
                }
            }

            // A dropped connection starts a new one at once, with the same setup logic.
            override fun onBillingServiceDisconnected() = connectToPlayBillingService()
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // If the main repository has no instance yet, the update is dropped.
        app.billing.BillingRepository.instance?.onPurchasesUpdated(result, purchases)
    }
}
