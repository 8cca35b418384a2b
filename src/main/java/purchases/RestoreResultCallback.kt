/*
 * Restore answers follow the same flow as purchases. The validation results are ignored, an error
 * turns the info into null, and the flags are written before onResult runs.
 */
package purchases

import com.selnodex.models.GoogleValidationResult
import com.selnodex.models.PurchaserInfoModel
import com.selnodex.models.SelnodexError
import prefs.PurchaserInfoCallback

/**
 * Answer of Selnodex.restorePurchases: stores what the restored purchaser info unlocks first (the
 * restore callback judges by the stored "premium" flag), then hands the info (null on an error) on.
 */
class RestoreResultCallback(
    private val onResult: (PurchaserInfoModel?) -> Unit
) : (PurchaserInfoModel?, List<GoogleValidationResult>?, SelnodexError?) -> Unit {
    override fun invoke(purchaserInfo: PurchaserInfoModel?, validationResults: List<GoogleValidationResult>?, error: SelnodexError?) {
        val info = if (error == null) purchaserInfo else null
        // A null info returns early inside PurchaserInfoCallback, so a failed restore never clears
        // an earlier unlock.
        PurchaserInfoCallback(info)
        onResult(info)
    }
}
