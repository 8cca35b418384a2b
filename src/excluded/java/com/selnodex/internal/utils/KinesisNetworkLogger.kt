/*
 * Network logger that gates both requests and responses on the single ANALYTICS level and writes
 * them to Logcat at debug level; errors use the interface default.
 */
package com.selnodex.internal.utils

import android.util.Log

import com.selnodex.utils.SelnodexLogLevel

internal class KinesisNetworkLogger : NetworkLogger {

    override fun logError(msg: () -> String) {
        super.logError(msg)
    }

    override fun logRequest(msg: () -> String) {
        if (Logger.canLog(SelnodexLogLevel.ANALYTICS.value)) {
           Log.d("Selnodex_v1.11.0", msg())
        }
    }

    override fun logResponse(msg: () -> String) {
        if (Logger.canLog(SelnodexLogLevel.ANALYTICS.value)) {
           Log.d("Selnodex_v1.11.0", msg())
        }
    }

}
