package com.synetra.payments

import android.content.Context

import androidx.startup.Initializer

import prefs.PrefsHolder

class PreferencesInitializer : Initializer<PrefsHolder> {
    override fun create(context: Context): PrefsHolder {
        // SelnodexInitializer depends on this, so it runs first and needs nothing itself.
        PrefsHolder.sharedPreferences = context.getSharedPreferences("com.synetra.payments", Context.MODE_PRIVATE)
        return PrefsHolder
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
