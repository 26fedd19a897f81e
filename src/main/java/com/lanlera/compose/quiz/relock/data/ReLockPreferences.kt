/*
 * Keeps the re-lock interval, the next target time and the pause window in the SharedPreferences
 * from EncryptedPrefsManager, for ReLockScheduler and ReLockReceiver to read. Every writer uses
 * commit, so a value is stored before the caller goes on to arm or cancel an alarm.
 */
package com.lanlera.compose.quiz.relock.data

import android.content.Context
import android.content.SharedPreferences
import com.lanlera.compose.quiz.data.EncryptedPrefsManager

/**
 * Persisted settings and targets for the re-lock subsystem.
 */
class ReLockPreferences(context: Context) {

    private val prefs: SharedPreferences =
        EncryptedPrefsManager(context.applicationContext).prefs

    val intervalMinutes: Int
        get() = prefs.getInt(KEY_INTERVAL_MINUTES, DEFAULT_INTERVAL_MINUTES)

    fun saveIntervalMinutes(minutes: Int) {
        prefs.edit().putInt(KEY_INTERVAL_MINUTES, minutes).commit()
    }

    /**
     * A value of 0 means no armed target; the scheduler writes 0 on cancel and stays idle for any
     * value at or below 0.
     */
    val reLockAtMillis: Long
        get() = prefs.getLong(KEY_AT_MILLIS, 0L)

    fun saveReLockAtMillis(millis: Long) {
        prefs.edit().putLong(KEY_AT_MILLIS, millis).commit()
    }

    /**
     * NO_PAUSE (0) means unpaused and PAUSE_FOREVER (-1) a permanent pause; any other value is an
     * end time in milliseconds, compared with the current clock.
     */
    val pauseUntilMillis: Long
        get() = prefs.getLong(KEY_PAUSE_UNTIL_MILLIS, NO_PAUSE)

    val pauseSelectedDuration: Long
        get() = prefs.getLong(KEY_PAUSE_SELECTED_DURATION, NO_PAUSE)

    fun savePauseState(untilMillis: Long, durationMillis: Long) {
        prefs.edit()
            .putLong(KEY_PAUSE_UNTIL_MILLIS, untilMillis)
            .putLong(KEY_PAUSE_SELECTED_DURATION, durationMillis)
            .commit()
    }

    /**
     * Resets both pause fields in one edit so they never disagree.
     */
    fun clearPauseState() {
        prefs.edit()
            .putLong(KEY_PAUSE_UNTIL_MILLIS, NO_PAUSE)
            .putLong(KEY_PAUSE_SELECTED_DURATION, NO_PAUSE)
            .commit()
    }

    companion object {
        const val DEFAULT_INTERVAL_MINUTES = 15
        const val PAUSE_FOREVER = -1L
        const val NO_PAUSE = 0L

        private const val KEY_INTERVAL_MINUTES = "relock_interval_minutes"
        private const val KEY_AT_MILLIS = "relock_at_millis"
        private const val KEY_PAUSE_UNTIL_MILLIS = "relock_pause_until_millis"
        private const val KEY_PAUSE_SELECTED_DURATION = "relock_pause_selected_duration"
    }
}
