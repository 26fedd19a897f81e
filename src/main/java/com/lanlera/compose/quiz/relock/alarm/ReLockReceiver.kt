package com.lanlera.compose.quiz.relock.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.lanlera.compose.quiz.overlay.OverlayService
import com.lanlera.compose.quiz.quiz.QuizRepository
import com.lanlera.compose.quiz.relock.data.ReLockPreferences

/**
 * Receives the re-lock alarm and starts the relock overlay.
 */
class ReLockReceiver : BroadcastReceiver() {
    /**
     * Handle the alarm fire event by starting the relock overlay via [OverlayService],
     * unless a pause is active.
     *
     * Ensures [QuizRepository] is initialized before starting the overlay.
     *
     * @param context The context in which the receiver is running.
     * @param intent The intent being received.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // finish() sits in finally, so it also runs after the early return or an exception.
        val result = goAsync()
        try {
            val prefs = ReLockPreferences(context)
            val pauseUntil = prefs.pauseUntilMillis
            // An alarm armed exactly at the pause end fires when pauseUntil <= now, so it passes
            // this check and shows the overlay. The pause is not cleared here.
            if (
                pauseUntil == ReLockPreferences.PAUSE_FOREVER ||
                pauseUntil > System.currentTimeMillis()
            ) return // paused: abort

            QuizRepository.ensureInitialized(context)
            Log.i(TAG, "Re-lock alarm fired, starting relock overlay")
            OverlayService.showRelockOverlay(context)
        } catch (e: Exception) {
            // The exception is swallowed so the broadcast still completes.
            Log.e(TAG, "Error starting relock overlay", e)
        } finally {
            result.finish()
        }
    }

    companion object {
        private const val TAG = "ReLockReceiver"
    }
}
