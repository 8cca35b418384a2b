package app.core.data.billing.model

/** Whether the user has premium: unlimited exports are bought. */
data class PurchaseState(val isPremium: Boolean)
