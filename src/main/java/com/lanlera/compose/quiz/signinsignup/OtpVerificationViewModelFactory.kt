/*
 * Builds OtpVerificationViewModel for a ViewModelProvider and initialises the UserRepository
 * object with the application context before passing it in. Any other requested class throws
 * IllegalArgumentException.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class OtpVerificationViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(OtpVerificationViewModel::class.java)) {
            UserRepository.init(context = context.applicationContext)
            return OtpVerificationViewModel(UserRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
