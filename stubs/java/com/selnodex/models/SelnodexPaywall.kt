// Stand-in of the Selnodex paywall SDK (not served): a paywall of the newer API, by placement.
package com.selnodex.models

data class SelnodexPaywall(val placementId: String, val name: String, val vendorProductIds: List<String>)
