/*
 * Builds SurveyViewModel for a ViewModelProvider, giving it QuizRepository, a SoundPlayer on the
 * passed context, and the application context.
 */
package com.lanlera.compose.quiz.overlay

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlera.compose.quiz.quiz.QuizRepository
import com.lanlera.compose.quiz.util.SoundPlayer

class SurveyViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SurveyViewModel::class.java)) {
            return SurveyViewModel(QuizRepository, SoundPlayer(context), context.applicationContext) as T
        }
        // Any other model class fails here, so this factory must only be asked for
        // SurveyViewModel.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
