/*
 * Writes the two unlock flags from a purchaser info into PrefsHolder's preferences, so
 * PrefsHolder.sharedPreferences must be assigned before the first call.
 */
package prefs

import com.selnodex.models.PurchaserInfoModel

/**
 * Stores what the purchaser info unlocks, under the names of its access levels: "premium" (exports)
 * and "reverb" (custom reverb), each true while that access level is active. A null info (a failed
 * request) leaves the stored flags as they are.
 */
object PurchaserInfoCallback : (PurchaserInfoModel?) -> Unit {
    override fun invoke(purchaserInfo: PurchaserInfoModel?) {
        val accessLevels = purchaserInfo?.accessLevels ?: return
        // A missing or inactive access level stores false, so a lapsed level clears its flag.
        // apply saves to disk asynchronously.
        PrefsHolder.sharedPreferences.edit()
            .putBoolean("premium", accessLevels["premium"]?.isActive == true)
            .putBoolean("reverb", accessLevels["reverb"]?.isActive == true)
            .apply()
    }
}
