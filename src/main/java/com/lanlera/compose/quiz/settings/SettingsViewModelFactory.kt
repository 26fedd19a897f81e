/*
 * Builds SettingsViewModel for ViewModelProvider and gives it ReLockPreferences and
 * ReLockScheduler created from the application context. Any other requested class throws.
 */
package com.lanlera.compose.quiz.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.relock.data.ReLockPreferences

class SettingsViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            // The dependencies get the application context rather than the Context passed in,
            // which may be short-lived.
            val appContext = context.applicationContext
            return SettingsViewModel(
                prefs = ReLockPreferences(appContext),
                reLockScheduler = ReLockScheduler(appContext),
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
