// Stand-in of the Selnodex paywall SDK (not served): a paywall of the data file with its products.
package com.selnodex.models

data class PaywallModel(
    val developerId: String,
    val name: String,
    val customPayload: Map<String, Any>?,
    val products: List<ProductModel>
)
