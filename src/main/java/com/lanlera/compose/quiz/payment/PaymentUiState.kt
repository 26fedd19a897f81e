package com.lanlera.compose.quiz.payment

import com.lanlera.compose.quiz.signinsignup.Category

data class PaymentUiState(
    val phase: PaymentPhase = PaymentPhase.LoadingCategory,
    val category: Category? = null,
    val error: UiText? = null,
    val qrImageUrl: String? = null,
    val transactionId: String? = null,
    /** Already formatted for display. */
    val expiresAt: String? = null,
    /** Card checkout page; null when only the QR can be used. */
    val paymentUrl: String? = null,
    val selectedMethod: PaymentMethod = PaymentMethod.QR,
    /** The card checkout has been opened for this payment. */
    val isOpeningCheckout: Boolean = false,
    /** The parent went back from the QR to the detail view. */
    val returnedToDetail: Boolean = false,
    val isDownloadingQr: Boolean = false,
)
