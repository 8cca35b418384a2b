// Stand-in of the Selnodex paywall SDK (not served): why a request failed.
package com.selnodex.models

class SelnodexError(val message: String) {
    override fun toString() = "SelnodexError($message)"
}
