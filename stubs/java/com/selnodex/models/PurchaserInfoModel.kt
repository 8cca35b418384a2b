// Stand-in of the Selnodex paywall SDK (not served): what the user has bought, by access level.
package com.selnodex.models

data class PurchaserInfoModel(val accessLevels: Map<String, AccessLevelInfoModel>?)

data class AccessLevelInfoModel(val id: String, val vendorProductId: String, val isActive: Boolean)
