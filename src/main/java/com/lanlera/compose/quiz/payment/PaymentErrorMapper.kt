/*
 * Turns a failed network result into user-facing text, choosing the message by HTTP code.
 */
package com.lanlera.compose.quiz.payment

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result

object PaymentErrorMapper {
    fun map(error: Result.Error, serviceUnavailableRes: Int = R.string.error_service_unavailable): UiText =
        when {
            // HTTP 503 uses the caller's resource, by default the service-unavailable string.
            error.httpCode == 503 -> UiText.StringResource(serviceUnavailableRes)
            // A missing HTTP code maps to the generic network error; any other code, such as 404,
            // shows the error's own message.
            error.httpCode == null -> UiText.StringResource(R.string.error_network)
            else -> UiText.DynamicString(error.message)
        }
}
