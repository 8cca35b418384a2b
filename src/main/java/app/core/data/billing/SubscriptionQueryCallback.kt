/*
 * Handles the answer to a Play Billing subscription details query that was issued with this object
 * as its listener. Only the first entry of the returned list is used, and the purchase flow starts
 * right after its details are posted to the repository's skuDetailsStateLiveData.
 */
package app.core.data.billing

import androidx.appcompat.app.AppCompatActivity
import app.core.data.billing.model.SkuDetailsState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.synetra.videoverb.data.SubscriptionDetails

/**
 * Answer of a subscription details query: publishes the details of the subscription and opens its
 * purchase flow over activity; publishes the error otherwise.
 */
class SubscriptionQueryCallback(
    private val repository: BillingRepository,
    private val activity: AppCompatActivity
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        // A null or empty list gives null here, which sends even an OK response to the error
        // branch with billingResult's debug message.
        val skuDetails = skuDetailsList?.firstOrNull()
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            repository.skuDetailsStateLiveData.postValue(
                SkuDetailsState.Loaded(SubscriptionDetails(skuDetails.title, skuDetails.description, skuDetails.price, skuDetails.sku))
            )
            // Uses the repository's billingClient, so that lateinit client must already be
            // assigned and connected.
            repository.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
        } else {
            repository.skuDetailsStateLiveData.postValue(SkuDetailsState.Error(billingResult.debugMessage))
        }
    }
}
