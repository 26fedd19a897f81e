/*
 * Sets up app-wide singletons once when the process starts. The user repository is initialized
 * first. Then one client is taken from NetworkModule using the encrypted preferences, and that
 * same client is handed to the quiz and support-config repositories.
 */
package com.lanlera.compose.quiz

import android.app.Application
import android.util.Log
import com.lanlera.compose.quiz.config.SupportConfigRepository
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.data.NetworkModule
import com.lanlera.compose.quiz.quiz.QuizRepository
import com.lanlera.compose.quiz.signinsignup.UserRepository

/**
 * Application entry point for global Lumio dependency initialization.
 */
class QuizApplication : Application() {
    companion object {
        private const val TAG = "QuizApplication"
    }

    override fun onCreate() {
        super.onCreate()
        // Any exception is only logged, so the init calls after the failing one are skipped and
        // the app still starts.
        try {
            UserRepository.init(this)

            val encryptedPrefsManager = EncryptedPrefsManager(this)
            val okHttpClient = NetworkModule.getInstance(encryptedPrefsManager.prefs)
            
            // Needs the client built above, so this must run after NetworkModule.getInstance.
            QuizRepository.init(client = okHttpClient, context = this)
            
            SupportConfigRepository.init(okHttpClient, encryptedPrefsManager)
        } catch (e: Exception) {
            Log.e(TAG, "Init failed", e)
        }
    }
}
