/*
 * Enumerates the two payment methods: QR code and card.
 */
package com.lanlera.compose.quiz.payment

enum class PaymentMethod {
    QR,
    CARD
}
