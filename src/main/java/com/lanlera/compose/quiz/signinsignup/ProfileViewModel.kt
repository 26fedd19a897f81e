/*
 * Keeps Compose-observable profile state copied from UserRepository's logged-in user. refresh runs
 * at construction and re-copies name and email. checkAuthMethods caches whether the email has a
 * password credential. submitNameChange validates the new name, sets isLoading around the update
 * and reports through a callback.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

class ProfileViewModel(private val context: Context) : ViewModel() {
    var name by mutableStateOf((UserRepository.user as? User.LoggedInUser)?.name ?: "")
    var email by mutableStateOf((UserRepository.user as? User.LoggedInUser)?.email ?: "")
        private set
    var hasPassword by mutableStateOf(UserRepository.getHasPassword())
        private set
    var isLoading by mutableStateOf(false)

    init { refresh() }

    fun checkAuthMethods() {
        val currentEmail = email
        // A blank email, such as when no user is logged in, skips the check.
        if (currentEmail.isBlank()) { return }
        viewModelScope.launch {
            val result = UserRepository.checkEmail(currentEmail)
            if (result is Result.Success) {
                // The result is saved to the repository so later instances start with it.
                val has = result.data.contains("credential")
                UserRepository.saveHasPassword(has)
                hasPassword = has
            }
        }
    }

    fun refresh() {
        // Fields stay unchanged when the user is not a LoggedInUser.
        val user = UserRepository.user as? User.LoggedInUser ?: return
        name = user.name
        email = user.email
    }

    fun submitNameChange(newName: String, onResult: (Result<User>) -> Unit) {
        if (newName.isBlank()) {
            // Validation fails without touching isLoading.
            onResult(Result.Error(context.getString(R.string.error_name_empty)))
            return
        }
        isLoading = true
        viewModelScope.launch {
            val result = UserRepository.updateName(newName)
            // Keeps the old name if the returned user isn't a LoggedInUser; isLoading clears
            // before the callback on both success and error.
            if (result is Result.Success) name = (result.data as? User.LoggedInUser)?.name ?: name
            isLoading = false
            onResult(result)
        }
    }
}
