/*
 * Handles the paywall's buttons, one listener per button, told apart by the integer type given at
 * construction. Close and dismiss finish the activity, three types open web pages, restore starts
 * a purchase restore, and any other value buys the product selected in the list. Restore and
 * purchase results come back later through RestorePurchaseCallback and SubscriptionCheckCallback.
 */
package app.paywall

import android.app.ProgressDialog
import android.view.View
import app.paywall.adapter.ProductAdapter
import com.synetra.payments.ui.PaywallActivity
import com.selnodex.Selnodex
import purchases.PurchaseResultCallback
import purchases.RestoreResultCallback

internal class PaywallClickListener(
    private val activity: PaywallActivity,
    private val type: Int
) : View.OnClickListener {

    /**
     * Any type outside 0 to 5 is treated as a purchase button and falls to the else branch.
     */
    private companion object {
        const val TYPE_CLOSE = 0
        const val TYPE_DISMISS = 1
        const val TYPE_FAQ = 2
        const val TYPE_PRIVACY_POLICY = 3
        const val TYPE_TERMS_CONDITIONS = 4
        const val TYPE_RESTORE = 5
    }

    override fun onClick(v: View?) {
        when (type) {
            TYPE_CLOSE, TYPE_DISMISS -> {
                activity.finish()
            }
            TYPE_FAQ -> {
                activity.openLink(activity, "https://www.app-vendor.example/faq")
            }
            TYPE_PRIVACY_POLICY -> {
                activity.openLink(activity, "https://www.app-vendor.example/termsandprivacy#privacy")
            }
            TYPE_TERMS_CONDITIONS -> {
                activity.openLink(activity, "https://www.app-vendor.example/termsandprivacy#terms")
            }
            TYPE_RESTORE -> {
                // The dialog is kept on the activity so RestorePurchaseCallback can dismiss it
                // when the result arrives.
                activity.progressDialog = ProgressDialog.show(activity, "Restore purchase", "Please wait")
                Selnodex.restorePurchases(RestoreResultCallback(RestorePurchaseCallback(activity)))
            }
            else /* purchase */ -> {

                // Yields null when the list's adapter is not a ProductAdapter, and then the click
                // does nothing.
                val productAdapter = ((activity.binding.products.adapter as? ProductAdapter)?.selectedProduct)
                if (productAdapter != null)
                Selnodex.makePurchase(activity, product = productAdapter, callback = PurchaseResultCallback(SubscriptionCheckCallback(activity, productAdapter)))
            }
        }
    }
}
