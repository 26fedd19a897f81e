package com.lanlera.compose.quiz.signinsignup

/**
 * Error text may arrive as a plain string or a string resource id.
 */
data class ChangePinUiState(
    val step: ChangePinStep = ChangePinStep.ENTER_CURRENT,
    val currentPin: String = "",
    val newPinTentative: String = "",
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val errorMessage: String? = null,
    val errorMessageRes: Int? = null,
    val networkErrorForSnackbar: String? = null,
    val isSuccess: Boolean = false,
    val isSessionExpired: Boolean = false
)
