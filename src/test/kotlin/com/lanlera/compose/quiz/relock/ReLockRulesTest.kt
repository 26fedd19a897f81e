package com.lanlera.compose.quiz.relock

import android.content.Intent
import android.os.Looper
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.overlay.OverlayService
import com.lanlera.compose.quiz.pin.PinLockoutPolicy
import com.lanlera.compose.quiz.relock.alarm.AlarmController
import com.lanlera.compose.quiz.relock.alarm.ReLockReceiver
import com.lanlera.compose.quiz.relock.data.ReLockPreferences
import com.lanlera.compose.quiz.relock.util.RelockClock
import com.lanlera.compose.quiz.signinsignup.PinGateConfig
import com.lanlera.compose.quiz.signinsignup.UnlockConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Tests the re-lock rules without the real alarm system. The scheduler gets a fixed clock and an
 * alarm controller that records each armed time and each cancel, so the order of both can be
 * compared as one list. The receiver and the lockout policy are exercised through their public
 * calls.
 */
class ReLockRulesTest : AppTest() {

    /**
     * A fixed instant, so every expected target is exact arithmetic on it.
     */
    private val now = 1_000_000_000L
    private val armed = mutableListOf<Long>()
    private val prefs by lazy { ReLockPreferences(app) }
    private val scheduler by lazy {
        ReLockScheduler(app, prefs, object : AlarmController {
            override fun arm(triggerAtMillis: Long) { armed += triggerAtMillis }
            // A cancel is recorded as 0L, a value none of the armed times here can take.
            override fun cancel() { armed += 0L }
        }, object : RelockClock {
            override fun now() = now
        })
    }

    private fun startedOverlay(): Intent? = shadowOf(app).nextStartedService

    @Test
    fun schedulingFollowsThePause() {
        prefs.saveIntervalMinutes(10)
        scheduler.scheduleReLock()
        assertEquals(now + 600_000L, prefs.reLockAtMillis)

        prefs.savePauseState(now + 5_000L, 5_000L)
        scheduler.scheduleReLock()
        assertEquals(now + 5_000L, prefs.reLockAtMillis)

        // An elapsed pause is cleared and the interval counts again.
        prefs.savePauseState(now - 1L, 5_000L)
        scheduler.scheduleReLock()
        assertEquals(ReLockPreferences.NO_PAUSE, prefs.pauseUntilMillis)

        prefs.savePauseState(ReLockPreferences.PAUSE_FOREVER, 0L)
        scheduler.scheduleReLock()
        assertEquals(0L, prefs.reLockAtMillis)
        // In call order: the 10-minute interval, the pause end, the interval again once the
        // elapsed pause is cleared, then a cancel for the endless pause.
        assertEquals(listOf(now + 600_000L, now + 5_000L, now + 600_000L, 0L), armed)
    }

    @Test
    fun reconcilingShowsAnOverdueTargetAndRearmsTheRest() {
        prefs.saveReLockAtMillis(now + 1_000L)
        scheduler.reconcilePendingReLock()
        prefs.savePauseState(now + 9_000L, 9_000L)
        scheduler.reconcilePendingReLock()
        assertEquals(listOf(now + 1_000L, now + 9_000L), armed)
        // Neither target is overdue, so both are re-armed and no overlay starts.
        assertNull(startedOverlay())

        prefs.clearPauseState()
        prefs.saveReLockAtMillis(now - 1L)
        scheduler.reconcilePendingReLock()
        assertEquals(OverlayService::class.java.name, startedOverlay()?.component?.className)
    }

    @Test
    fun theAlarmOpensTheOverlayOnlyWithoutAPause() {
        // The broadcast reaches a receiver built by the system, not the scheduler above, so the
        // pauses below are set against the real current time. Idling the main looper delivers the
        // broadcast.
        val fire = {
            app.sendBroadcast(Intent(app, ReLockReceiver::class.java))
            shadowOf(Looper.getMainLooper()).idle()
        }
        prefs.savePauseState(ReLockPreferences.PAUSE_FOREVER, 0L)
        fire()
        prefs.savePauseState(System.currentTimeMillis() + 60_000L, 60_000L)
        fire()
        assertNull(startedOverlay())

        prefs.savePauseState(System.currentTimeMillis() - 1L, 60_000L)
        fire()
        assertEquals(true, startedOverlay()?.getBooleanExtra("relock", false))
    }

    @Test
    fun unlockCooldownGrowsByTheMultiplierUpToTheCap() {
        val config = PinGateConfig(3, 3, UnlockConfig(30, 300))
        val seconds = (1..6).map {
            val until = PinLockoutPolicy.calculateUnlockLockoutTime(it, config)
            // Adding 500 before dividing rounds to the nearest second, which absorbs the
            // milliseconds between the policy's clock read and this one.
            if (until == 0L) 0L else (until - System.currentTimeMillis() + 500) / 1000
        }
        // Attempts 1 and 2 give no lock and the third gives 30 s. The time then triples to 90 and
        // 270, and the next step, 810, is capped at 300.
        assertEquals(listOf(0L, 0L, 30L, 90L, 270L, 300L), seconds)
    }
}
