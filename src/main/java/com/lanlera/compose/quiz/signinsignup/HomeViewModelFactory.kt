package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlera.compose.quiz.topic.TopicRepository

/**
 * Manual DI factory for [HomeViewModel].
 * Wires [UserRepository], [CategoryRepository], and [TopicRepository].
 */
class HomeViewModelFactory(
    private val context: Context,
) : ViewModelProvider.Factory {
    /**
     * Safe in practice because the isAssignableFrom check guards the only cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            // Must run first: the next two init calls read UserRepository.client, so all
            // repositories share one HTTP client.
            UserRepository.init(context.applicationContext)
            // Init CategoryRepository with the shared HTTP client.
            CategoryRepository.init(UserRepository.client, context.applicationContext)
            // Init TopicRepository with the shared HTTP client.
            TopicRepository.init(UserRepository.client, context.applicationContext)
            return HomeViewModel(UserRepository, CategoryRepository, TopicRepository) as T
        }
        // Any other ViewModel class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
