/*
 * Holds the bytes of the standard and URL-safe Base64 alphabets as UTF-8 encoded arrays.
 */
package vc

/**
 * Encoded bytes of the standard and URL-safe Base64 alphabets.
 */
object Base64 {
    val BASE64 = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data
    private val BASE64_URL_SAFE = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").data
}
