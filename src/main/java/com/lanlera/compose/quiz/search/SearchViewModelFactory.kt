/*
 * Builds SearchViewModel for the lifecycle library after setting up UserRepository and then
 * SearchRepository with the application context, and rejects any other requested class.
 */
package com.lanlera.compose.quiz.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlera.compose.quiz.signinsignup.UserRepository

class SearchViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
            // UserRepository is initialised first because its client is passed to SearchRepository
            // on the next call.
            UserRepository.init(context = context.applicationContext)
            SearchRepository.init(
                client = UserRepository.client,
                appContext = context.applicationContext
            )
            // The cast is unchecked, but it only runs when modelClass accepts SearchViewModel.
            return SearchViewModel(SearchRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
