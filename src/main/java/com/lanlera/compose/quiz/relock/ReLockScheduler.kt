package com.lanlera.compose.quiz.relock

import android.content.Context
import android.util.Log
import com.lanlera.compose.quiz.overlay.OverlayService
import com.lanlera.compose.quiz.quiz.QuizRepository
import com.lanlera.compose.quiz.relock.alarm.AlarmController
import com.lanlera.compose.quiz.relock.alarm.ReLockAlarm
import com.lanlera.compose.quiz.relock.data.ReLockPreferences
import com.lanlera.compose.quiz.relock.util.RelockClock
import com.lanlera.compose.quiz.relock.util.SystemRelockClock

/**
 * Owns re-lock scheduling orchestration.
 *
 * Time-sensitive decisions read the single [RelockClock]; the alarm trigger is anchored to
 * the **target instant** and re-derived via the clock on every call. Alarm arming is delegated to
 * [AlarmController], not [android.app.AlarmManager] directly.
 */
class ReLockScheduler(
    private val context: Context,
    private val prefs: ReLockPreferences = ReLockPreferences(context),
    private val alarm: AlarmController = ReLockAlarm(context),
    private val clock: RelockClock = SystemRelockClock(),
) {

    /** Arms the alarm for the configured interval from now, unless a pause supersedes it. */
    fun scheduleReLock() {
        val pauseUntil = prefs.pauseUntilMillis
        val now = clock.now()
        when {
            // PAUSE_FOREVER (-1) is never greater than now, so without this check first it would
            // fall into the else branch, be cleared as an expired pause, and re-arm.
            pauseUntil == ReLockPreferences.PAUSE_FOREVER -> {
                Log.i(TAG, "Re-lock permanently paused, ignoring schedule request")
                cancel()
            }
            pauseUntil > now -> {
                Log.i(TAG, "Re-lock paused until $pauseUntil, routing alarm to expire exactly at pause end")
                // The target is stored as the pause end so that, once the pause lapses,
                // reconcilePendingReLock finds an overdue target and shows the overlay.
                prefs.saveReLockAtMillis(pauseUntil)
                alarm.arm(pauseUntil)
            }
            else -> {
                // An elapsed pause is reset to NO_PAUSE so later calls and ReLockReceiver see no
                // pause at all.
                if (pauseUntil != ReLockPreferences.NO_PAUSE) {
                    Log.d(TAG, "Cleaning up expired pause explicitly")
                    prefs.clearPauseState()
                }
                val intervalMinutes = prefs.intervalMinutes
                // Example: 15 minutes gives now + 900,000 ms. The Int is widened to Long by the
                // multiplication.
                val reLockAtMillis = clock.now() + intervalMinutes * 60_000L
                prefs.saveReLockAtMillis(reLockAtMillis)
                alarm.arm(reLockAtMillis)
                Log.i(TAG, "Re-lock armed in $intervalMinutes min")
            }
        }
    }

    /**
     * Idempotently reconciles with the stored target:
     * - permanently paused → no-op;
     * - still paused → re-arm at [ReLockPreferences.pauseUntilMillis];
     * - stored target elapsed → show the relock overlay;
     * - no stored target and no active pause → no-op.
     */
    fun reconcilePendingReLock() {
        val now = clock.now()
        val pauseUntil = prefs.pauseUntilMillis
        // Must come before the `> now` test, because -1 would otherwise reach the stored-target
        // branch.
        if (pauseUntil == ReLockPreferences.PAUSE_FOREVER) return // permanent pause: stay idle
        if (pauseUntil > now) {
            rearmAt(pauseUntil) // still paused: re-arm for the pause end
            return
        }
        val storedAt = prefs.reLockAtMillis
        when {
            // 0 is the value cancel() writes, meaning nothing is armed.
            storedAt <= 0L -> Unit // no armed target: stay idle
            storedAt <= now -> {
                Log.i(TAG, "Re-lock overdue during reconciliation, showing overlay")
                // Same order as ReLockReceiver: the repository is initialised before the overlay
                // starts.
                QuizRepository.ensureInitialized(context)
                OverlayService.showRelockOverlay(context)
            }
            else -> {
                Log.i(TAG, "Re-lock still pending during reconciliation, re-arming")
                rearmAt(storedAt)
            }
        }
    }

    /**
     * Arms the alarm for the given stored target instead of recomputing from the clock.
     */
    fun rearmAt(triggerAtMillis: Long) {
        alarm.arm(triggerAtMillis)
        Log.i(TAG, "Re-lock re-armed for the stored time")
    }

    /**
     * Clears the stored target and cancels the pending alarm without changing the configured interval.
     *
     * @see cancelAndClearPause to also reset the stored pause state.
     */
    fun cancel() {
        prefs.saveReLockAtMillis(0L)
        alarm.cancel()
    }

    /** Clears the stored target, wipes any stored pause and cancels the alarm; the interval is preserved. */
    fun cancelAndClearPause() {
        prefs.saveReLockAtMillis(0L)
        prefs.clearPauseState()
        alarm.cancel()
    }

    companion object {
        private const val TAG = "ReLockScheduler"
    }
}
