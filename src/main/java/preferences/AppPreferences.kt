package preferences

/** The payments preferences, as the player screen of ui.player names them. */
typealias AppPreferences = prefs.PrefsHolder
