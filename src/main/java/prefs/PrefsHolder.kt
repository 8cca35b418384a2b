/*
 * Holds one process-wide preferences handle; reading sharedPreferences before it is assigned
 * throws UninitializedPropertyAccessException.
 */
package prefs

import android.content.SharedPreferences

/**
 * The payments preferences ("com.synetra.payments"), filled by PreferencesInitializer at start-up.
 * "premium" tells that exports are unlocked, "reverb" that custom reverb is.
 */
object PrefsHolder {
    lateinit var sharedPreferences: SharedPreferences
}
