/*
 * Handles the result of a purchase restore. It first dismisses the progress dialog opened by
 * PaywallClickListener, then reports success only if the stored "premium" flag is set.
 */
package app.paywall

import android.app.Activity
import com.selnodex.models.PurchaserInfoModel
import com.synetra.payments.ui.PaywallActivity
import prefs.PrefsHolder

internal class RestorePurchaseCallback(private val activity: PaywallActivity) : (PurchaserInfoModel?) -> Unit {

    override fun invoke(p1: PurchaserInfoModel?) {

        activity.progressDialog?.dismiss()
        activity.progressDialog = null

        if (p1 != null) {
            val shared = PrefsHolder.sharedPreferences
            val premium = shared.getBoolean("premium", false)
            // Success is read from the saved preference rather than from the returned model. A
            // null model or an unset flag both show the failure toast.
            if(premium) {
                activity.showToast("The purchase has been restored!")
                activity.setResult(Activity.RESULT_OK, activity.intent)
                activity.finish()
            } else {
                activity.showToast("Couldn't restore a purchase")
            }
            return
        }
        activity.showToast("Couldn't restore a purchase")
    }
}
