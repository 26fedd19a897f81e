/*
 * Creates DashboardViewModel on demand, re-running both repository init calls with the application
 * context on every create call and passing the DashboardRepository object itself to the view
 * model.
 */
package com.lanlera.compose.quiz.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlera.compose.quiz.signinsignup.UserRepository

/**
 * Manual ViewModel factory.
 * Initialises UserRepository first, then DashboardRepository with its client.
 */
class DashboardViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    /**
     * The unchecked cast holds because the isAssignableFrom check ensures that T can accept a
     * DashboardViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DashboardViewModel::class.java)) {
            UserRepository.init(context.applicationContext)
            DashboardRepository.init(UserRepository.client, context.applicationContext)
            return DashboardViewModel(DashboardRepository) as T
        }
        // Reached for any class that is neither DashboardViewModel nor one of its supertypes.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
