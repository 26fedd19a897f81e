/*
 * Holds the state of an email one-time-code screen as StateFlows the UI observes: the typed code,
 * loading and resend flags, error text or a string resource, the resend outcome and a countdown.
 * sendOtp asks the repository to send a code and, on success, starts a 60-second countdown.
 * verifyOtp checks the length locally before asking the repository, then passes the user to the
 * caller's callback.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class OtpVerificationViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    private val _otpCode = MutableStateFlow("")
    val otpCode: StateFlow<String> = _otpCode

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isResending = MutableStateFlow(false)
    val isResending: StateFlow<Boolean> = _isResending

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    private val _errorMessageResId = MutableStateFlow<Int?>(null)
    val errorMessageResId: StateFlow<Int?> = _errorMessageResId

    /**
     * Three states: null means no outcome to show, true means sent, false means failed.
     */
    private val _isResendSuccessful = MutableStateFlow<Boolean?>(null)
    val isResendSuccessful: StateFlow<Boolean?> = _isResendSuccessful

    private val _cooldownSeconds = MutableStateFlow(0)
    val cooldownSeconds: StateFlow<Int> = _cooldownSeconds

    private var timerJob: Job? = null
    /**
     * Set once by triggerInitialOtp, so repeated calls send the first code only once; later sends
     * go through sendOtp directly.
     */
    private var hasSentInitialOtp = false

    fun onOtpCodeChanged(newCode: String) {
        // Input that breaks the rule is dropped and the old value stays. For example, "12a" or a
        // seventh digit leaves the field unchanged, while the empty string passes.
        if (newCode.length <= 6 && newCode.all { it.isDigit() }) {
            _otpCode.value = newCode
        }
    }

    fun startCooldownTimer() {
        // Cancelling the old job first keeps a restart from running two loops that both decrement
        // the same counter.
        timerJob?.cancel()
        _cooldownSeconds.value = 60 // 60-second cooldown

        timerJob = viewModelScope.launch {
            // Counts 60 down to 0 in one-second steps, so the loop runs 60 times.
            while (_cooldownSeconds.value > 0) {
                delay(1000L)
                _cooldownSeconds.value -= 1
            }
        }
    }

    fun triggerInitialOtp(email: String) {
        if (!hasSentInitialOtp) {
            hasSentInitialOtp = true
            sendOtp(email)
        }
    }

    fun sendOtp(email: String) {
        // A second request is ignored while one is still in flight.
        if (_isResending.value) return
        _isResendSuccessful.value = null
        _isResending.value = true
        _errorMessageResId.value = null
        _errorMessage.value = null
        _otpCode.value = "" // Clear the input field on resend

        viewModelScope.launch {
            try {
                when (val result = userRepository.sendVerificationOtp(email)) {
                    is Result.Success -> {
                        _isResendSuccessful.value = true
                        startCooldownTimer() // Start cooldown on success
                    }

                    is Result.Error -> {
                        _isResendSuccessful.value = false
                        _errorMessage.value = result.message
                    }
                }
            } finally {
                // The flag is reset even if the call throws or the coroutine is cancelled, so
                // later sends are not blocked.
                _isResending.value = false
            }
        }
    }

    fun verifyOtp(email: String, otp: String, onVerificationSuccess: (User) -> Unit) {
        // Only the length is checked here. Digits-only is enforced just by onOtpCodeChanged, and
        // this method accepts any string.
        if (otp.length != 6) {
            _errorMessageResId.value = R.string.error_otp_invalid_length // Localized error
            _errorMessage.value = null
            return
        }

        _isLoading.value = true
        _errorMessage.value = null
        _errorMessageResId.value = null

        viewModelScope.launch {
            when (val result = userRepository.verifyEmailOtp(email, otp)) {
                is Result.Success -> {
                    _isLoading.value = false
                    onVerificationSuccess(result.data)
                }

                is Result.Error -> {
                    _isLoading.value = false
                    _errorMessage.value = result.message
                }
            }
        }
    }

    /**
     * Lets the UI reset the result to null once it has shown the outcome.
     */
    fun clearResendStatus() {
        _isResendSuccessful.value = null
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
    }
}
