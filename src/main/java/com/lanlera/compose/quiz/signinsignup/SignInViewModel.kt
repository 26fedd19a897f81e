/*
 * Passes sign-in requests to UserRepository, reporting credential results through a callback after
 * a coroutine finishes and guest sign-in right away.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

class SignInViewModel(private val userRepository: UserRepository) : ViewModel() {

    fun signIn(email: String, password: String, onSignInComplete: (Result<User>) -> Unit) {
        // Runs in viewModelScope, so clearing the ViewModel cancels a pending sign-in and its
        // callback never fires.
        viewModelScope.launch {
            val result = userRepository.signIn(email, password)
            onSignInComplete(result)
        }
    }

    fun signInAsGuest(onSignInComplete: () -> Unit) {
        userRepository.signInAsGuest()
        onSignInComplete()
    }
}
