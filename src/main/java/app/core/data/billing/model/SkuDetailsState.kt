/*
 * Sealed, so observers can branch exhaustively; SubscriptionQueryCallback posts exactly one of the
 * two.
 */
package app.core.data.billing.model

import com.synetra.videoverb.data.SubscriptionDetails

/** The answer to a subscription details query. */
sealed class SkuDetailsState {
    data class Loaded(val details: SubscriptionDetails) : SkuDetailsState()
    data class Error(val message: String) : SkuDetailsState()
}
