/*
 * Runs the repository sign-up in viewModelScope and returns the Result through a callback. If the
 * view model is cleared first, the work is cancelled and the callback never fires.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

class SignUpViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    fun signUp(
        name: String,
        email: String,
        password: String,
        onSignUpComplete: (Result<User>) -> Unit,
    ) {
        viewModelScope.launch {
            onSignUpComplete(
                userRepository.signUp(name = name, email = email, password = password)
            )
        }
    }
}
