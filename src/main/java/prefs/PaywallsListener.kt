/*
 * Picks the first paywall whose developerId equals paywallId. Products and the error are ignored,
 * so a failed request, a null list and a list with no match all reach onPaywall as null.
 */
package prefs

import com.selnodex.models.PaywallModel
import com.selnodex.models.ProductModel
import com.selnodex.models.SelnodexError

/** Answer of Selnodex.getPaywalls: hands the paywall with the id paywallId, or null, to onPaywall. */
class PaywallsListener(
    private val onPaywall: (PaywallModel?) -> Unit,
    private val paywallId: String
) : (List<PaywallModel>?, List<ProductModel>?, SelnodexError?) -> Unit {
    override fun invoke(paywalls: List<PaywallModel>?, products: List<ProductModel>?, error: SelnodexError?) {
        onPaywall(paywalls?.firstOrNull { it.developerId == paywallId })
    }
}
