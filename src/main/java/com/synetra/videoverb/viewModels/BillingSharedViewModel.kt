/*
 * A ViewModel that builds a Play Billing client for an injected repository, connects it, attaches
 * the local billing database, and republishes the repository's purchase and SKU-detail LiveData.
 * It runs subscription queries and ends the connection when cleared. The client is assigned in
 * init, before the connect call and before any query.
 */
package com.synetra.videoverb.viewModels

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import app.core.data.billing.BillingRepository
import app.core.data.billing.SubscriptionQueryCallback
import app.core.data.billing.model.PurchaseState
import app.core.data.billing.model.SkuDetailsState

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.synetra.videoverb.billing.localdb.LocalBillingDb

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class BillingSharedViewModel() : ViewModel(), KoinComponent {

    /**
     * inject returns a Lazy, and repository delegates to it, so the repository is first resolved
     * on its first access inside init.
     */
    private val repositoryLazy = inject<BillingRepository>()
    private val repository by repositoryLazy
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    init {
        Timber.d("startDataSourceConnections")
        // Registering the repository as the purchases listener sends purchase updates from this
        // client to the repository.
        repository.billingClient = BillingClient.newBuilder(repository.application.applicationContext)
            .enablePendingPurchases()
            .setListener(repository)
            .build()
        repository.connectToPlayBillingService()
        repository.localBillingDb = LocalBillingDb.getInstance(repository.application)
    }

    /**
     * Kotlin runs initializers in declaration order, so these two properties are read only after
     * the init block has finished.
     */
    val purchaseState: LiveData<PurchaseState> = repository.purchaseStateLiveData
    val skuDetailsState: LiveData<SkuDetailsState> = repository.skuDetailsStateLiveData

    override fun onCleared() {
        // This ends the client that was created in init.
        repository.billingClient.endConnection()
        Timber.d("endDataSourceConnections")
        coroutineScope.coroutineContext.cancel()
    }

    fun querySubscriptionDetails(activity: AppCompatActivity, skus: String) {

        // The single string becomes a one-element list, so "sku_a" becomes ["sku_a"].
        val skuList: List<String> =
            listOf(skus)

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()

        // Results arrive asynchronously in a SubscriptionQueryCallback that holds both the
        // repository and the caller's activity.
        repository.billingClient.querySkuDetailsAsync(
            params,
            SubscriptionQueryCallback(repository, activity)
        )
    }

}
