// Stand-in of the Selnodex paywall SDK (not served): what the SDK writes to the log (bit flags).
package com.selnodex.utils

enum class SelnodexLogLevel(val value: Int) {
    NONE(0),
    ERROR(1),
    ANALYTICS(2)
}
