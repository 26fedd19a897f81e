/*
 * Connects the PIN dialog to UserRepository and reports the update outcome as a boolean.
 */
package com.lanlera.compose.quiz.overlay

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.signinsignup.UserRepository
import kotlinx.coroutines.launch

class CreatePinViewModel : ViewModel() {
    fun updatePin(pin: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val result = UserRepository.updatePin(pin)
            // Any result other than Result.Success reports false.
            onResult(result is Result.Success)
        }
    }
}
