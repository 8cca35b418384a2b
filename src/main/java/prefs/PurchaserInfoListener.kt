/*
 * Adapts the two-argument answer to a one-argument callback. Any error discards the info, so the
 * callback sees null both for a failed request and for an empty answer.
 */
package prefs

import com.selnodex.models.PurchaserInfoModel
import com.selnodex.models.SelnodexError

/** Answer of Selnodex.getPurchaserInfo: hands the purchaser info, or null on an error, to callback. */
class PurchaserInfoListener(private val callback: (PurchaserInfoModel?) -> Unit) : (PurchaserInfoModel?, SelnodexError?) -> Unit {
    override fun invoke(purchaserInfo: PurchaserInfoModel?, error: SelnodexError?) {
        callback(if (error == null) purchaserInfo else null)
    }
}
