/*
 * Creates ChangePasswordViewModel for a ViewModelProvider after initialising UserRepository,
 * passing the application context rather than the caller's own; any other requested class throws
 * IllegalArgumentException.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class ChangePasswordViewModelFactory(
    private val context: Context,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ChangePasswordViewModel::class.java)) {
            UserRepository.init(context.applicationContext)
            return ChangePasswordViewModel(context.applicationContext) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
