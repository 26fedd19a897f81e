/*
 * Enumerates payment flow phases, from category loading through initiation and awaiting payment to
 * outcomes.
 */
package com.lanlera.compose.quiz.payment

enum class PaymentPhase {
    LoadingCategory,
    Ready,
    Initiating,
    AwaitingPayment,
    Completed,
    Expired,
    Failed
}
