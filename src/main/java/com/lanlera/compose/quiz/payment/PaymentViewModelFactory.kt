/*
 * Creates PaymentViewModel. It first initialises UserRepository and then hands that repository's
 * client to the category and payment repositories, which need a client before any request. Any
 * other class throws IllegalArgumentException.
 */
package com.lanlera.compose.quiz.payment

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlera.compose.quiz.signinsignup.CategoryRepository
import com.lanlera.compose.quiz.signinsignup.UserRepository

class PaymentViewModelFactory(
    private val context: Context,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PaymentViewModel::class.java)) {
            // Both repositories share UserRepository's client, which attaches the session token.
            UserRepository.init(context.applicationContext)
            // Order matters: UserRepository.init has to run before UserRepository.client is read
            // on this line and the next.
            CategoryRepository.init(UserRepository.client, context.applicationContext)
            PaymentRepository.init(UserRepository.client, context.applicationContext)
            // The view model receives the application context, not the context given to the
            // factory.
            return PaymentViewModel(CategoryRepository, PaymentRepository, context.applicationContext) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
