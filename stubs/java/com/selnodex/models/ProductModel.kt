// Stand-in of the Selnodex paywall SDK (not served): a product as the paywall shows it, read from
// the stand-in's data file com/selnodex/paywalls.json.
package com.selnodex.models

data class ProductModel(
    val vendorProductId: String,
    val localizedTitle: String,
    val localizedDescription: String,
    val localizedPrice: String?,
    val localizedSubscriptionPeriod: String?,
    /** ISO 8601 period of a subscription; null for a one-time purchase. */
    val subscriptionPeriod: String?,
    /** ISO 8601 period of the free trial; null without one. */
    val freeTrialPeriod: String?
)
