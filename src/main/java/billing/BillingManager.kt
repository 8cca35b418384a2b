/*
 * Maps the repository's exportsPurchased LiveData to a premium flag. Null and false both become
 * isPremium false, so only a recorded true unlocks export.
 */
package billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.billing.BillingRepository

/**
 * The view-binding player's view of the purchases: premium (export unlocked) once the export
 * purchase is recorded by [BillingRepository].
 */
class BillingManager(repository: BillingRepository) {
    data class PurchaseState(val isPremium: Boolean)

    val purchaseState: LiveData<PurchaseState?> =
        repository.exportsPurchased.map { PurchaseState(it == true) }
}
