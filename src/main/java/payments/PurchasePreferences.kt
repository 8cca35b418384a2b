package payments

/** The payments preferences, as the player names them. */
typealias PurchasePreferences = prefs.PrefsHolder
