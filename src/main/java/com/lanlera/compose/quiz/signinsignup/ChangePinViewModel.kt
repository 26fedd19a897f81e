/*
 * Runs a PIN change screen in up to three steps: verify the current PIN, enter a new one, then
 * repeat it. Every change is published through one immutable UI state flow. onPinSubmit is the
 * single entry point. It routes each four-character input by the current step, either handling it
 * directly or passing it to verifyCurrentPin or finalizePinChange, which call UserRepository in
 * viewModelScope and write the result back. An error with an HTTP code is shown inline, and one
 * without a code goes to networkError for a snackbar; the two dismiss methods clear each kind
 * separately.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChangePinViewModel : ViewModel() {
    /**
     * This is read once when the view model is created, so a PIN stored later does not change the
     * starting step.
     */
    private val hasExistingPin = UserRepository.getStoredPin() != null

    private val initialState = ChangePinUiState(
        step = if (hasExistingPin) ChangePinStep.ENTER_CURRENT else ChangePinStep.CREATE_NEW
    )

    private val _uiState = MutableStateFlow(initialState)
    val uiState: StateFlow<ChangePinUiState> = _uiState.asStateFlow()

    /**
     * Input of any other length is dropped with no error; for example, "123" leaves the state
     * unchanged.
     */
    fun onPinSubmit(pinInput: String) {
        val state = _uiState.value
        if (pinInput.length != 4) return

        // Steps not matched below are ignored.
        when (state.step) {
            ChangePinStep.ENTER_CURRENT -> verifyCurrentPin(pinInput)
            ChangePinStep.CREATE_NEW -> {
                // Rejects a new PIN equal to the verified one; for example, current 1234 and new
                // 1234 shows the same-as-current error and stays on CREATE_NEW.
                if (pinInput == state.currentPin) {
                    _uiState.update {
                        it.copy(
                            showError = true,
                            errorMessage = null,
                            errorRes = R.string.error_pin_same_as_current
                        )
                    }
                    return
                }
                // Holds the first entry until the confirm step compares against it, and clears any
                // earlier mismatch message.
                _uiState.update {
                    it.copy(
                        step = ChangePinStep.CONFIRM_NEW,
                        newPinTentative = pinInput,
                        showError = false,
                        errorMessage = null,
                        errorRes = null
                    )
                }
            }

            ChangePinStep.CONFIRM_NEW -> finalizePinChange(pinInput)
            else -> Unit
        }
    }

    private fun verifyCurrentPin(pinInput: String) {
        // Loading is set before the coroutine starts, so the UI reflects it at once.
        _uiState.update {
            it.copy(
                isLoading = true,
                showError = false,
                errorMessage = null,
                errorRes = null
            )
        }
        viewModelScope.launch {
            when (val result = UserRepository.verifyPin(pinInput)) {
                is Result.Success -> {
                    // Keep the verified PIN for the update call.
                    _uiState.update {
                        // currentPin is kept because finalizePinChange later passes it to
                        // updatePin.
                        it.copy(
                            step = ChangePinStep.CREATE_NEW,
                            currentPin = pinInput,
                            isLoading = false
                        )
                    }
                }

                is Result.Error -> {
                    // An error without an HTTP code becomes a snackbar message and leaves
                    // showError off; one with a code shows the server message inline.
                    if (result.httpCode == null) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                showError = false,
                                networkError = result.message
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                showError = true,
                                errorMessage = result.message,
                                errorRes = null
                            )
                        }
                    }
                }
            }
        }
    }

    private fun finalizePinChange(confirmPin: String) {
        // This snapshot is also used inside the coroutine below for currentPin.
        val state = _uiState.value
        // On a mismatch the user goes back to CREATE_NEW with the tentative PIN cleared, so both
        // entries must be typed again; currentPin is kept, so verification is not repeated.
        if (confirmPin != state.newPinTentative) {
            _uiState.update {
                it.copy(
                    step = ChangePinStep.CREATE_NEW,
                    newPinTentative = "",
                    showError = true,
                    errorMessage = null,
                    errorRes = R.string.error_pin_mismatch
                )
            }
            return
        }

        _uiState.update {
            it.copy(
                isLoading = true,
                showError = false,
                errorMessage = null,
                errorRes = null
            )
        }
        viewModelScope.launch {
            // An empty currentPin is passed to updatePin as null.
            val currentPin = state.currentPin.takeIf { it.isNotEmpty() }

            when (val result = UserRepository.updatePin(confirmPin, currentPin)) {
                is Result.Success -> {
                    // Both PINs are wiped from state once the update succeeds.
                    _uiState.update {
                        it.copy(
                            currentPin = "",
                            newPinTentative = "",
                            isLoading = false,
                            success = true
                        )
                    }
                }

                is Result.Error -> {
                    when {
                        // Unauthorized is checked before httpCode, so it wins even when a code is
                        // present; both PINs are dropped and a flag is raised instead of an error
                        // message.
                        result.isUnauthorized() -> {
                            _uiState.update {
                                it.copy(
                                    currentPin = "",
                                    newPinTentative = "",
                                    isLoading = false,
                                    unauthorized = true
                                )
                            }
                        }

                        result.httpCode == null -> {
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    showError = false,
                                    networkError = result.message
                                )
                            }
                        }

                        else -> {
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    showError = true,
                                    errorMessage = result.message,
                                    errorRes = null
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    fun dismissError() {
        // This clears only the inline error; networkError is left for the snackbar path.
        _uiState.update { it.copy(showError = false, errorMessage = null, errorRes = null) }
    }

    fun dismissNetworkErrorForSnackbar() {
        // Call this after the snackbar is shown, so the same message is not shown again.
        _uiState.update { it.copy(networkError = null) }
    }
}
