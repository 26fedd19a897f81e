/*
 * Serializable result of starting a payment: identifiers, QR image URL and status, plus an
 * optional expiry and payment URL.
 */
package com.lanlera.compose.quiz.payment

import kotlinx.serialization.Serializable

@Serializable
data class InitiatePaymentResponse(
    val paymentId: String,
    val transactionId: String,
    val qrImageUrl: String,
    val status: String,
    val expiresAt: String? = null,
    val paymentUrl: String? = null
)
