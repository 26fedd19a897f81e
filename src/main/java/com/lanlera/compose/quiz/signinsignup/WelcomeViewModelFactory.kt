/*
 * Builds WelcomeViewModel after initializing the UserRepository singleton with the given context.
 * The view model receives the application context rather than the supplied one.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WelcomeViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes for WelcomeViewModel or any of its supertypes. Any other class falls through
        // to the exception.
        if (modelClass.isAssignableFrom(WelcomeViewModel::class.java)) {
            UserRepository.init(context)
            return WelcomeViewModel(UserRepository, context.applicationContext) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
