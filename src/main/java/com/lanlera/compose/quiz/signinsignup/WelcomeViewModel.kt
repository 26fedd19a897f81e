/*
 * Drives the welcome screen's email check and Google sign-in by calling UserRepository inside
 * viewModelScope coroutines and reporting outcomes through callbacks supplied by the caller.
 * isLoading is raised for the duration of each repository call. networkError holds the message
 * from a failed email check until clearNetworkError or the next handleContinue resets it. Google
 * sign-in failures go to onError instead and never touch networkError.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WelcomeViewModel(
    private val userRepository: UserRepository,
    private val appContext: Context,
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _networkError = MutableStateFlow<String?>(null)
    val networkError: StateFlow<String?> = _networkError.asStateFlow()

    fun clearNetworkError() {
        _networkError.value = null
    }

    fun handleContinue(
        email: String,
        onNavigateToSignIn: (String) -> Unit,
        onNavigateToSignUp: (String) -> Unit,
        onGoogleOnlyAccountDetected: () -> Unit,
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            // Clearing the old error first means the UI never shows a stale message while a new
            // check is running.
            _networkError.value = null

            val result = userRepository.checkEmail(email)
            // Loading is turned off before branching, so the flag is already false when a
            // navigation callback runs or an error is published.
            _isLoading.value = false

            when (result) {
                is Result.Success -> {
                    // The list holds the sign-in providers already linked to this email
                    if (result.data.isNotEmpty()) {
                        // For example, ["google"] takes the Google-only path, ["google",
                        // "password"] goes to sign-in, and an empty list goes to sign-up.
                        if (result.data.size == 1 && result.data.contains("google")) {
                            onGoogleOnlyAccountDetected()
                        } else {
                            onNavigateToSignIn(email)
                        }
                    } else {
                        onNavigateToSignUp(email)
                    }
                }

                is Result.Error -> {
                    // The message stays in place until clearNetworkError or the next
                    // handleContinue clears it.
                    _networkError.value = result.message
                }
            }
        }
    }

    fun signInWithGoogleToken(
        idToken: String,
        nonce: String,
        onSignInComplete: () -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            when (val result = userRepository.signInWithGoogle(idToken, nonce)) {
                is Result.Success -> {
                    onSignInComplete()
                }

                is Result.Error -> {
                    // A blank error message is replaced with the localized fallback string, so
                    // onError always receives readable text.
                    onError(result.message.ifBlank {
                        appContext.getString(R.string.error_sign_in_google)
                    })
                }
            }
            // Reset only after the callback returns, whichever outcome occurred.
            _isLoading.value = false
        }
    }
}
