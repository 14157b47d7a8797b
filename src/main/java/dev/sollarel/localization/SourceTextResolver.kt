package dev.sollarel.localization

import android.content.Context
import dev.sollarel.R
import dev.sollarel.data.HttpStatusException
import dev.sollarel.data.QueueFailure
import java.io.IOException

/** Localized text for a failure of the catalog or GitHub; null when there is none for it. */
object SourceTextResolver {
    fun describe(context: Context, error: Throwable): String? = when (error) {
        is HttpStatusException -> when (error.status) {
            404 -> context.getString(R.string.error_not_found)
            429, 403 -> context.getString(R.string.error_rate_limited)
            else -> context.getString(R.string.error_server, error.status)
        }
        is IOException -> context.getString(R.string.error_network)
        is QueueFailure -> error.message
        else -> null
    }
}
