/*
 * Holds the settings screen's re-lock interval and pause state as StateFlows seeded from
 * ReLockPreferences, and writes the user's choices back to those preferences and to
 * ReLockScheduler. A pause is kept as an absolute expiry time plus the duration the user picked.
 * One coroutine job counts down to that expiry and resets both flows to NO_PAUSE when it is
 * reached. A new pause choice updates the flows first, restarts that countdown, then saves and
 * reschedules on the IO dispatcher.
 */
package com.lanlera.compose.quiz.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.relock.data.ReLockPreferences
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val prefs: ReLockPreferences,
    private val reLockScheduler: ReLockScheduler,
) : ViewModel() {
    /**
     * Read from prefs once at construction; after that it changes only through
     * onReLockIntervalSelected.
     */
    private val _selectedReLockInterval = MutableStateFlow(prefs.intervalMinutes)
    val selectedReLockInterval: StateFlow<Int> = _selectedReLockInterval.asStateFlow()

    private val _pauseUntilMillis = MutableStateFlow(prefs.pauseUntilMillis)
    val pauseUntilMillis: StateFlow<Long> = _pauseUntilMillis.asStateFlow()

    private val _activePauseSelectedDuration = MutableStateFlow(prefs.pauseSelectedDuration)
    val activePauseSelectedDuration: StateFlow<Long> = _activePauseSelectedDuration.asStateFlow()

    val availableReLockIntervals: List<Int> = RELOCK_INTERVAL_OPTIONS_MINUTES

    // Pause duration options (milliseconds)
    val availablePauseDurations: List<Long> = PAUSE_OPTIONS_MILLIS

    /**
     * Cancelled on every startExpirationTimer call, so the countdown of an older pause cannot
     * clear a newer one.
     */
    private var expirationTimerJob: Job? = null

    init {
        // Resumes the countdown for a saved pause, or clears it at once if its expiry has already
        // passed.
        startExpirationTimer(prefs.pauseUntilMillis)
    }

    private fun startExpirationTimer(untilMillis: Long) {
        expirationTimerJob?.cancel()

        // 0 means no pause, -1 means an indefinite pause; neither expires.
        if (untilMillis == ReLockPreferences.NO_PAUSE || untilMillis == ReLockPreferences.PAUSE_FOREVER) {
            return
        }

        // Example: a 24-hour pause chosen 1 hour ago leaves a delayMs of 23 h, or 82,800,000 ms.
        val delayMs = untilMillis - System.currentTimeMillis()
        if (delayMs > 0) {
            expirationTimerJob = viewModelScope.launch {
                // Suspends here until the timer elapses or this job is cancelled.
                delay(delayMs)
                // Only the flows are reset here; the pause stored in prefs is left unchanged.
                _pauseUntilMillis.value = ReLockPreferences.NO_PAUSE
                _activePauseSelectedDuration.value = ReLockPreferences.NO_PAUSE
            }
        } else {
            // Expired while we were away (or already past) — clear it right away.
            _pauseUntilMillis.value = ReLockPreferences.NO_PAUSE
            _activePauseSelectedDuration.value = ReLockPreferences.NO_PAUSE
        }
    }

    fun onReLockIntervalSelected(minutes: Int) {
        // Picking the interval that is already selected returns early and skips the save and the
        // reschedule.
        if (minutes == _selectedReLockInterval.value) return
        _selectedReLockInterval.value = minutes
        // 1. Always save the preference immediately
        prefs.saveIntervalMinutes(minutes)

        // 2. Reschedule if a re-lock time is set
        if (prefs.reLockAtMillis > 0) {
            // A zero or negative reLockAtMillis leaves the scheduler untouched.
            reLockScheduler.scheduleReLock()
        }
    }

    fun onPauseDurationSelected(durationMillis: Long) {
        // Example: picking 24 h (86,400,000 ms) at time T gives an expiry of T + 86,400,000. Both
        // sentinels pass through unchanged, so they are never turned into timestamps.
        val expiryTime = when (durationMillis) {
            ReLockPreferences.NO_PAUSE -> ReLockPreferences.NO_PAUSE
            ReLockPreferences.PAUSE_FOREVER -> ReLockPreferences.PAUSE_FOREVER
            else -> System.currentTimeMillis() + durationMillis
        }

        // Update UI instantly
        _pauseUntilMillis.value = expiryTime
        _activePauseSelectedDuration.value = durationMillis
        // Restarts the countdown for the new expiry and cancels the timer of any previous pause.
        startExpirationTimer(expiryTime)

        // Save to disk
        viewModelScope.launch(Dispatchers.IO) {
            // This runs after the flows have changed, so the UI shows the choice before the disk
            // write finishes.
            prefs.savePauseState(expiryTime, durationMillis)
            // An indefinite pause cancels the re-lock; otherwise it is rescheduled.
            if (durationMillis == ReLockPreferences.PAUSE_FOREVER) {
                reLockScheduler.cancel()
            } else {
                // NO_PAUSE and every timed pause reach this branch.
                reLockScheduler.scheduleReLock()
            }
        }
    }

    companion object {
        val RELOCK_INTERVAL_OPTIONS_MINUTES = listOf(5, 10, 15, 30, 60)
        /**
         * The choices are 24 h, 48 h and 7 days in milliseconds, plus the PAUSE_FOREVER sentinel.
         */
        val PAUSE_OPTIONS_MILLIS = listOf(
            24.toDuration(DurationUnit.HOURS).inWholeMilliseconds,
            48.toDuration(DurationUnit.HOURS).inWholeMilliseconds,
            7.toDuration(DurationUnit.DAYS).inWholeMilliseconds,
            ReLockPreferences.PAUSE_FOREVER,
        )
    }
}
