/*
 * Loads a paywall for the id found in the launch intent, then loads that paywall's products. It
 * passes both, wrapped in JsonWebPaywall, to PurchaseActivity.checkLaunch with MainActivity as the
 * class argument. If the paywall cannot be loaded, it shows an error toast and closes itself.
 */
package com.synetra.payments.ui

import android.app.Activity
import android.os.Bundle
import com.selnodex.Selnodex
import com.selnodex.models.SelnodexPaywall
import com.selnodex.models.SelnodexPaywallProduct
import com.selnodex.utils.SelnodexResult
import com.synetra.payments.R
import com.synetra.videoverb.MainActivity
import logging.Logger
import toast.ToastUtils

class PaywallProxyActivity : Activity()
{
    companion object {
        /**
         * Passed as the flags argument of PurchaseActivity.checkLaunch.
         */
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra may be absent or extras may be null; getPaywall then falls back to its default
        // id.
        getPaywall(intent.extras?.getString("com.synetra.payments.paywall_id")) {
            if (it != null) {
                // The show is logged as soon as the paywall loads, before its products are known.
                Selnodex.logShowPaywall(it)

                Logger.instance.log("getPaywallProducts: ${it.placementId}")
                // A failed product fetch does not stop the flow: products becomes null and the
                // purchase screen is still launched.
                Selnodex.getPaywallProducts(it) { selnodexResult: SelnodexResult<List<SelnodexPaywallProduct>> ->
                    val products: List<SelnodexPaywallProduct>? = when (selnodexResult) {
                        is SelnodexResult.Success -> selnodexResult.value
                        is SelnodexResult.Error -> null
                    }

                    // This branch does not call finish itself, unlike the failure branch below.
                    PurchaseActivity.checkLaunch(
                        this,
                        JsonWebPaywall(
                            it,
                            products = products),
                        MainActivity::class.java,
                        DEFAULT_FLAGS
                    )
                }
            } else {
                // Reached only when the paywall lookup returned an error.
                ToastUtils.showToast(this, R.string.subscriptions_failed_error)
                finish()
            }
        }
    }

    private fun getPaywall(
            paywallId: String?,
            onFinish: (SelnodexPaywall?)->Unit) {

        // With no extra, the placement requested is "main-android"; the locale is always "en".
        val paywallId = paywallId ?: "main-android"

        Logger.instance.log("getPaywall: paywallId=$paywallId")
        Selnodex.getPaywall(
                placementId = paywallId,
                locale = "en") { selnodexResult: SelnodexResult<SelnodexPaywall> ->
            when (selnodexResult) {
                is SelnodexResult.Success -> {
                    // onFinish is invoked from the SDK callback in both branches, with the paywall
                    // on success and null on error.
                    onFinish(selnodexResult.value)
                }
                is SelnodexResult.Error -> {
                    onFinish(null)
                }
            }
        }
    }
}
