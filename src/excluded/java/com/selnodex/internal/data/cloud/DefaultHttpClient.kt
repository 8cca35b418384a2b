/*
 * Wraps another HttpClient and, for requests with cache options, compares the body with the one
 * last saved under the request key. If the two match, the request is either sent again with an
 * empty body or refused with RequestShouldNotBeSentException. Otherwise it is sent unchanged, and
 * a Success response stores the sent body as the new saved value.
 */
package com.selnodex.internal.data.cloud

import com.selnodex.internal.data.cache.CacheRepository

import java.lang.reflect.Type

import fb.a_2

import za.h_2

internal class DefaultHttpClient(
    private val httpClient: HttpClient,
    private val cacheRepository: CacheRepository,
    private val gson: h_2
) : HttpClient {

    /**
     * Created lazily on first use, then reused for every body conversion.
     */
    private val type: Type by lazy { object : a_2<Map<String, Any>>() {}.getType() }

    override fun <T> newCall(request: Request, classOfT: Class<T>): Response<T> {
        request.requestCacheOptions?.also {
            val requestBodyMap = request.body.getRequestBodyMap()
            val cachedBodyMap = cacheRepository.getString(it.requestKey).getRequestBodyMap()
            // A matching body skips the saving step below, so the stored value stays as it was.
            if (requestBodyMap == cachedBodyMap) {
                return if (it.shouldSendEmptyRequest) {
                    // This changes the caller's Request object, so the caller sees an empty body
                    // afterwards.
                    request.body = ""
                    httpClient.newCall(request, classOfT)
                } else throw RequestShouldNotBeSentException()
            }
        }

        val response = httpClient.newCall(request, classOfT)

        // Only Success responses update the stored body, so a failed call does not count as a
        // match next time.
        if (response is Response.Success) {
            request.requestCacheOptions?.also {
                cacheRepository.saveRequestOrResponseLatestData(
                    mapOf(it.requestKey to request.body))
            }
        }

        return response
    }

    private fun String?.getRequestBodyMap(): Map<String, Any>? = gson.d(this, type)
}
