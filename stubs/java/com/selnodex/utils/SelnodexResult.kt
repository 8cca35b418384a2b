// Stand-in of the Selnodex paywall SDK (not served): the result of a newer-API request.
package com.selnodex.utils

import com.selnodex.models.SelnodexError

sealed class SelnodexResult<out T> {
    class Success<T>(val value: T) : SelnodexResult<T>()
    class Error(val error: SelnodexError) : SelnodexResult<Nothing>()
}
