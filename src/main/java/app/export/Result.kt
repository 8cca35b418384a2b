/*
 * States an operation can be in: idle, loading, in progress with an optional fraction, success
 * with data, or error.
 */
package app.export

sealed class Result<out T> {
    object Idle: Result<Nothing>()
    object Loading: Result<Nothing>()
    data class InProgress<T>(@JvmField val progress: Float?): Result<T>()
    data class Success<T>(val data: T): Result<T>()
    data class Error(@JvmField val error: String?): Result<Nothing>()
}
