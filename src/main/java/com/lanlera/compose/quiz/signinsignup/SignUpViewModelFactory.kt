/*
 * Builds SignUpViewModel for viewModel(), first initialising the UserRepository object with the
 * application context. Any other requested class throws IllegalArgumentException.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SignUpViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		return if (modelClass.isAssignableFrom(SignUpViewModel::class.java)) {
			UserRepository.init(context.applicationContext)
			SignUpViewModel(
				userRepository = UserRepository
			) as T
		} else {
			throw IllegalArgumentException("Unknown ViewModel class")
		}
	}
}
