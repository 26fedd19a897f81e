/*
 * Builds CategoryViewModel for a ViewModelProvider, initialising UserRepository and then
 * CategoryRepository with its client, so that order matters; any other class throws
 * IllegalArgumentException.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The cast to T is unchecked; the isAssignableFrom test precedes it.
 */
@Suppress("UNCHECKED_CAST")
class CategoryViewModelFactory(
    private val context: Context,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CategoryViewModel::class.java)) {
            UserRepository.init(context.applicationContext)
            CategoryRepository.init(
                UserRepository.client,
                context.applicationContext
            )
            return CategoryViewModel(CategoryRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
