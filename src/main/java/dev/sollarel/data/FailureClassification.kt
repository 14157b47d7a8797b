package dev.sollarel.data

import dev.sollarel.updates.model.QueueErrorCode
import java.io.IOException
import java.net.SocketTimeoutException

/** How a failed transfer is recorded: put back for a retry, or failed with [code]. */
data class FailureClassification(
    val retryable: Boolean,
    val code: QueueErrorCode,
    val detail: String,
)

/**
 * A failure whose cause is known, such as a verification that refused the archive; a package
 * mismatch names the package the archive holds.
 */
class QueueFailure(val code: QueueErrorCode, message: String, val deliveredPackage: String? = null) : Exception(message)

/** A response with a status other than 2xx. */
class HttpStatusException(val status: Int, url: String) : IOException("http $status from $url")

/**
 * Server errors, rate limits and lost connections are retried; client errors, verification
 * failures and anything unknown fail the item. The detail names the kind of failure first.
 */
fun classifyThrowable(error: Throwable): FailureClassification = when (error) {
    is QueueFailure -> FailureClassification(false, error.code, error.message.orEmpty())
    is HttpStatusException ->
        FailureClassification(error.status >= 500 || error.status == 429, QueueErrorCode.HTTP, error.message.orEmpty())
    is SocketTimeoutException -> FailureClassification(true, QueueErrorCode.NETWORK, "network timeout: ${error.message}")
    is IOException ->
        if (error.message?.contains("No space left", ignoreCase = true) == true) {
            FailureClassification(false, QueueErrorCode.STORAGE, "storage full: ${error.message}")
        } else {
            FailureClassification(true, QueueErrorCode.NETWORK, "network error: ${error.message ?: error.javaClass.simpleName}")
        }
    else -> FailureClassification(false, QueueErrorCode.UNKNOWN, error.message ?: error.javaClass.simpleName)
}
