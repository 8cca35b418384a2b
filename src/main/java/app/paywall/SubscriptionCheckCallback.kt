/*
 * Checks a purchase result. The activity closes with RESULT_OK only when some active access level
 * carries the purchased product's vendor product ID. A null result, null access levels or no match
 * leave the paywall open without a message.
 */
package app.paywall

import android.app.Activity
import com.selnodex.models.ProductModel
import com.selnodex.models.PurchaserInfoModel
import com.synetra.payments.ui.PaywallActivity

class SubscriptionCheckCallback(
    private val activity: PaywallActivity,
    private val product: ProductModel
) : (PurchaserInfoModel?) -> Unit {

    override fun invoke(p1: PurchaserInfoModel?) {
        if (p1 != null) {
            val isSubscribed = p1.accessLevels?.values?.any {
                it.vendorProductId == product.vendorProductId && it.isActive
            } ?: false
            if (isSubscribed) {
                activity.showToast("You're subscribed!")
                activity.setResult(Activity.RESULT_OK, activity.intent)
                activity.finish()
            }
        }

    }
}
