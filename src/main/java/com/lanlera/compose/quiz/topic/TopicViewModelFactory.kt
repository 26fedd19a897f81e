/*
 * Creates TopicViewModel instances for a ViewModelProvider. It first initializes UserRepository,
 * then TopicRepository with that repository's client and the application context, and finally
 * wraps TopicRepository in a new view model. Any other requested class throws
 * IllegalArgumentException.
 */
package com.lanlera.compose.quiz.topic

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlera.compose.quiz.signinsignup.UserRepository

class TopicViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This holds when modelClass is TopicViewModel or one of its supertypes, so the cast to T
        // below always fits.
        if (modelClass.isAssignableFrom(TopicViewModel::class.java)) {
            // Init UserRepository before reading its httpClient
            UserRepository.init(context.applicationContext)

            // Pass the shared httpClient to TopicRepository
            TopicRepository.init(UserRepository.client, context.applicationContext)

            @Suppress("UNCHECKED_CAST")
            val viewModel = TopicViewModel(TopicRepository) as T
            return viewModel
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
