/*
 * Network logger that writes requests and responses to Logcat at debug level, each only when
 * Logger.canLog allows the REQUESTS or RESPONSES level; errors use the interface default.
 */
package com.selnodex.internal.utils

import android.util.Log

import com.selnodex.utils.SelnodexLogLevel

internal class DefaultNetworkLogger : NetworkLogger {

    override fun logError(msg: () -> String) {
        super.logError(msg)
    }

    override fun logRequest(msg: () -> String) {
        if (Logger.canLog(SelnodexLogLevel.REQUESTS.value)) {
           Log.d("Selnodex_v1.11.0", msg())
        }
    }

    override fun logResponse(msg: () -> String) {
        if (Logger.canLog(SelnodexLogLevel.RESPONSES.value)) {
           Log.d("Selnodex_v1.11.0", msg())
        }
    }

}
