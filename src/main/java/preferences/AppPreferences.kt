package preferences

/** The payments preferences, as the newer player names them. */
typealias AppPreferences = prefs.PrefsHolder
