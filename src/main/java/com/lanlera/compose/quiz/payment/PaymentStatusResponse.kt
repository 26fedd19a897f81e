/*
 * Decoded reply of the payment status request: the payment's id and its status as a plain string.
 */
package com.lanlera.compose.quiz.payment

import kotlinx.serialization.Serializable

@Serializable
data class PaymentStatusResponse(
    val paymentId: String,
    val status: String
)
