/*
 * Turns a purchase answer into stored flags and a single result. The token, the validation result
 * and the product are ignored, and any error replaces the info with null.
 */
package purchases

import com.selnodex.models.GoogleValidationResult
import com.selnodex.models.ProductModel
import com.selnodex.models.PurchaserInfoModel
import com.selnodex.models.SelnodexError
import prefs.PurchaserInfoCallback

/**
 * Answer of Selnodex.makePurchase: stores what the purchaser info unlocks, then hands the info (null
 * when the purchase failed) to onResult.
 */
class PurchaseResultCallback(
    private val onResult: (PurchaserInfoModel?) -> Unit
) : (PurchaserInfoModel?, String?, GoogleValidationResult?, ProductModel, SelnodexError?) -> Unit {
    override fun invoke(
        purchaserInfo: PurchaserInfoModel?,
        purchaseToken: String?,
        googleValidationResult: GoogleValidationResult?,
        product: ProductModel,
        error: SelnodexError?
    ) {
        val info = if (error == null) purchaserInfo else null
        // This runs before onResult, so the flags are already stored when the caller reacts. A
        // null info leaves the existing flags unchanged.
        PurchaserInfoCallback(info)
        onResult(info)
    }
}
