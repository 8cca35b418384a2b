// Stand-in of the Selnodex paywall SDK (not served): a product of the newer API.
package com.selnodex.models

data class SelnodexPaywallProduct(val vendorProductId: String, val localizedTitle: String, val localizedPrice: String?)
