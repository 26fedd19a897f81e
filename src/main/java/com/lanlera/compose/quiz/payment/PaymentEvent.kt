package com.lanlera.compose.quiz.payment

/** One-shot events from [PaymentViewModel] to the screen. */
sealed class PaymentEvent {
    data class QrDownloadResult(val success: Boolean) : PaymentEvent()
    /** Opens the card checkout page. */
    data class OpenUrl(val url: String) : PaymentEvent()
}
