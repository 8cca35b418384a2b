/*
 * Startup initializer that reads the Selnodex key from manifest metadata, activates Selnodex with
 * the application context, turns its logging off and requests purchaser info, then returns the
 * Selnodex object; androidx.startup runs PreferencesInitializer before it.
 */
package com.synetra.payments

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import androidx.startup.Initializer

import prefs.PurchaserInfoCallback
import prefs.PurchaserInfoListener

import com.selnodex.Selnodex
import com.selnodex.utils.SelnodexLogLevel

class SelnodexInitializer : Initializer<Selnodex> {
    @Throws(PackageManager.NameNotFoundException::class)
    override fun create(context: Context): Selnodex {
        val applicationInfo: ApplicationInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing key throws here, so app startup fails before Selnodex is activated.
        val key = applicationInfo.metaData.getString("com.synetra.payments.key")
            ?: throw IllegalArgumentException("There is no valid \"com.synetra.payments.key\" set in the manifest")
        Selnodex.activate(context.applicationContext, key)
        // Selnodex logging is switched off right after activation.
        Selnodex.setLogLevel(SelnodexLogLevel.NONE)
        // The purchaser info result is delivered to PurchaserInfoListener, which wraps
        // PurchaserInfoCallback.
        Selnodex.getPurchaserInfo(selnodexCallback = PurchaserInfoListener(PurchaserInfoCallback))
        return Selnodex
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(PreferencesInitializer::class.java)
    }
}
