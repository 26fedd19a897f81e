/*
 * Serializable request body naming the category a payment is started for.
 */
package com.lanlera.compose.quiz.payment

import kotlinx.serialization.Serializable

@Serializable
data class InitiatePaymentRequest(
    val categoryId: String
)
