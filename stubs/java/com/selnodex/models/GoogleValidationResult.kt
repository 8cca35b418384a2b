// Stand-in of the Selnodex paywall SDK (not served): the store's check of a bought purchase token.
// The stand-in never sells anything, so it never makes one.
package com.selnodex.models

class GoogleValidationResult(val purchaseToken: String)
