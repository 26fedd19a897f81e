package com.lanlera.compose.quiz.util

import android.content.Context
import com.lanlera.compose.quiz.R
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The specific subclasses come before IOException because all three extend it; moving IOException
 * up would hide their own messages.
 */
fun Exception.toUserFriendlyMessage(context: Context): String = when (this) {
    is UnknownHostException -> context.getString(R.string.error_network)
    is ConnectException -> context.getString(R.string.error_network_connection)
    is SocketTimeoutException -> context.getString(R.string.error_service_unavailable)
    is IOException -> context.getString(R.string.error_network_connection)
    else -> context.getString(R.string.error_unknown)
}

/**
 * Returns a string resource id. For example, 503 gives service unavailable and 404 gives unknown.
 */
fun Int.toHttpErrorMessageRes(): Int = when (this) {
    401, 403 -> R.string.error_not_logged_in
    429 -> R.string.error_rate_limited
    in 500..599 -> R.string.error_service_unavailable
    else -> R.string.error_unknown
}

fun Int.toHttpErrorMessage(context: Context): String =
    context.getString(this.toHttpErrorMessageRes())

/**
 * When a ViewModel omits a backend message for 429 or other errors, resolve it in presentation:
 * 429 → rate limited; non-blank backend message → use it; otherwise default or unknown.
 *
 * @param defaultMessage when backend message is blank (except 429): use this string; if null and code
 * is not 429, fall back to [R.string.error_unknown].
 */
@Suppress("ReturnCount")
fun resolveHttpErrorMessage(
    context: Context,
    httpCode: Int,
    rawBackendMessage: String? = null,
    defaultMessage: String? = null,
): String {
    // A 429, or a backend message containing "Too many requests" in any case, always gives the
    // rate-limit string and overrides the backend text and the default.
    if (httpCode == 429 || rawBackendMessage?.contains("Too many requests", ignoreCase = true) == true) {
        return context.getString(R.string.error_rate_limited)
    }
    if (!rawBackendMessage.isNullOrBlank()) {
        return rawBackendMessage
    }
    if (defaultMessage != null) {
        return defaultMessage
    }
    return context.getString(R.string.error_unknown)
}
