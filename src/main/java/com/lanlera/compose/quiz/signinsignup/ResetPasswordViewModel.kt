/*
 * Holds Compose-observable state for a password reset that moves through email, OTP and
 * new-password steps, and runs each UserRepository request in viewModelScope. Each request sets
 * isLoading, clears it once the suspend call returns and hands the Result to the caller's
 * callback. checkOtp and resetPassword send the email stored by sendForgetPasswordOtp, so that
 * call must come first.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ResetPasswordViewModel : ViewModel() {
    var email by mutableStateOf("")
    var otp by mutableStateOf("")
    var currentStep by mutableStateOf(ResetStep.EMAIL)

    // Loading States
    var isLoading by mutableStateOf(false)
    var isResending by mutableStateOf(false)

    // Resend OTP Cooldown Logic
    var cooldownSeconds by mutableStateOf(0)
    private var cooldownJob: Job? = null

    /**
     * Cancelling the previous job keeps a restart from running two countdowns at once; from 60,
     * the value drops by one each second and the loop stops at 0 after about a minute.
     */
    fun startCooldown() {
        cooldownJob?.cancel()
        cooldownSeconds = 60
        cooldownJob = viewModelScope.launch {
            while (cooldownSeconds > 0) {
                delay(1000)
                cooldownSeconds--
            }
        }
    }

    fun sendForgetPasswordOtp(emailStateText : String,onResult: (Result<Unit>) -> Unit) {
        email = emailStateText
        isLoading = true
        viewModelScope.launch {
            val result = UserRepository.sendForgetPasswordOtp(email)
            isLoading = false
            onResult(result)
        }
    }

    fun checkOtp(otpEntered : String, onResult: (Result<Unit>) -> Unit) {
        otp = otpEntered
        isLoading = true
        viewModelScope.launch {
            val result = UserRepository.checkVerificationOtp(email,otp)
            isLoading = false
            onResult(result)
        }
    }

    /**
     * Sends the otp argument, not the otp field set by checkOtp.
     */
    fun resetPassword(otp: String,newPassword: String, onResult: (Result<Unit>) -> Unit) {
        isLoading = true
        viewModelScope.launch {
            val result = UserRepository.resetPassword(email,otp,newPassword)
            isLoading = false
            onResult(result)
        }
    }
}
