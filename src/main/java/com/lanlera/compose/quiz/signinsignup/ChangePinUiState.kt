/*
 * Immutable state for a PIN-change screen, defaulting to ENTER_CURRENT with empty PINs; errors may
 * be carried as text, a resource id or a network message.
 */
package com.lanlera.compose.quiz.signinsignup

data class ChangePinUiState(
    val step: ChangePinStep = ChangePinStep.ENTER_CURRENT,
    val currentPin: String = "",
    val newPinTentative: String = "",
    val isLoading: Boolean = false,
    val showError: Boolean = false,
    val errorMessage: String? = null,
    val errorRes: Int? = null,
    val networkError: String? = null,
    val success: Boolean = false,
    val unauthorized: Boolean = false
)
