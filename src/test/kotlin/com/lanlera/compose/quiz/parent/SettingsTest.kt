package com.lanlera.compose.quiz.parent

import android.app.AlarmManager
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.lanlera.compose.quiz.MainActivity
import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.relock.data.ReLockPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.concurrent.TimeUnit

class SettingsTest : ParentTest() {
    private val prefs by lazy { ReLockPreferences(app) }
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun openSettings(): ActivityScenario<MainActivity> {
        signInAs("ana@lumio.test")
        val scenario = launch()
        openFromMenu("Ajustes")
        enterPin("1234", next = "Intervalo de bloqueo")
        return scenario
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun gone(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** Waits until the one re-lock alarm is set about [millis] from now, and returns its time. */
    private fun awaitAlarmIn(millis: Long): Long {
        compose.waitUntil(5_000) {
            alarms.singleOrNull()?.let { Math.abs(it.triggerAtTime - System.currentTimeMillis() - millis) < 60_000 } == true
        }
        return alarms.single().triggerAtTime
    }

    @Test
    fun afterThePinTheParentPicksTheIntervalAndAPause() {
        openSettings()
        tap("30 minutos")
        assertEquals(30, prefs.intervalMinutes)
        tap("24 horas")
        waitFor("Pausado hasta", substring = true)
        // While paused the re-lock waits for the pause's end.
        assertEquals(prefs.pauseUntilMillis, awaitAlarmIn(TimeUnit.HOURS.toMillis(24)))
    }

    @Test
    fun alwaysCancelsTheAlarmAndEndingThePauseOrANewIntervalReArmsIt() {
        ReLockScheduler(app).scheduleReLock()
        openSettings()
        awaitAlarmIn(TimeUnit.MINUTES.toMillis(15))
        tap("Siempre")
        waitFor("Bloqueo pausado indefinidamente")
        compose.waitUntil(5_000) { alarms.isEmpty() }
        assertEquals(ReLockPreferences.PAUSE_FOREVER, prefs.pauseUntilMillis)
        assertEquals(0L, prefs.reLockAtMillis)
        // Tapping the chosen pause again ends it: the re-lock is armed again at the interval.
        tap("Siempre")
        awaitAlarmIn(TimeUnit.MINUTES.toMillis(15))
        gone("Bloqueo pausado")
        // With a re-lock armed, a new interval re-arms it from now.
        tap("5 minutos")
        assertEquals(prefs.reLockAtMillis, awaitAlarmIn(TimeUnit.MINUTES.toMillis(5)))
    }

    @Test
    fun theExactAlarmCardRequestsThePermissionAndTheScreenLocksOnStop() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val scenario = openSettings()
        tap("Permitir alarmas")
        scenario.onActivity {
            val started = generateSequence { shadowOf(it).nextStartedActivity }.map { intent -> intent.action }
            assertTrue(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM in started.toList())
        }
        // The parent grants it in the system screen and comes back: the card goes.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        gone("Alarmas exactas")
        // A rotation keeps them open; leaving the app locks the settings again.
        scenario.recreate()
        waitFor("Intervalo de bloqueo")
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        stepUntil("Ingresa tu PIN")
    }
}
