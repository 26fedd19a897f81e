/*
 * Validates a password change locally, then submits it through UserRepository on viewModelScope
 * and reports the outcome to a callback. Validation failures return localized Result.Error
 * messages without a network call, and isLoading blocks a second submission until the first
 * completes.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.AuthConfig
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val context: Context,
) : ViewModel() {

    /**
     * Compose state, so the UI recomposes when loading changes.
     */
    private val loadingState = mutableStateOf(false)

    var isLoading: Boolean
        get() = loadingState.value
        set(value) {
            loadingState.value = value
        }

    fun submitPasswordChange(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String,
        onResult: (Result<Unit>) -> Unit,
    ) {
        if (isLoading) return

        // Checks run in order and stop at the first failure; for example, a too-short new password
        // is reported even if the confirmation also differs.
        if (newPassword.length < AuthConfig.Validation.MIN_PASSWORD_LENGTH) {
            val errorMessage = context.getString(R.string.error_password_min_length, AuthConfig.Validation.MIN_PASSWORD_LENGTH)
            onResult(Result.Error(errorMessage))
            return
        }
        if (currentPassword == newPassword) {
            val errorMessage = context.getString(R.string.error_password_same_as_current)
            onResult(Result.Error(errorMessage))
            return
        }
        if (newPassword != confirmPassword) {
            val errorMessage = context.getString(R.string.error_passwords_mismatch)
            onResult(Result.Error(errorMessage))
            return
        }

        isLoading = true

        viewModelScope.launch {
            val result = UserRepository.changePassword(currentPassword, newPassword)
            // Cleared before the callback, so the handler sees the view model idle.
            isLoading = false
            onResult(result)
        }
    }
}
