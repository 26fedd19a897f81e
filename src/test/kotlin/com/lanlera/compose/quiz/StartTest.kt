/*
 * Checks start-up against the replacement server. Without a stored token, the app asks for the
 * overlay permission, then shows an "Abrir ajustes" screen, then asks for the battery optimisation
 * exemption, before the welcome screen appears. Each prompt must start the matching system
 * settings intent. A relaunch afterwards must go straight to welcome. With a stored session, the
 * app opens on home.
 */
package com.lanlera.compose.quiz

import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings

class StartTest : AppTest() {

    /**
     * Reads the next intent the activity started, as Robolectric records it, and takes it off that
     * record; it is null if nothing was started.
     */
    private fun ActivityScenario<MainActivity>.nextStartedAction(): String? {
        var action: String? = null
        onActivity { action = shadowOf(it).nextStartedActivity?.action }
        return action
    }

    @Test
    fun withoutTokenTheGatesComeInOrderOnceThenWelcome() {
        ShadowSettings.setCanDrawOverlays(false)
        // All gates start closed: no overlay permission, no battery exemption, and this
        // manufacturer, with which the flow meets the "Abrir ajustes" step below.
        ShadowBuild.setManufacturer("Xiaomi")
        shadowOf(app.getSystemService(android.os.PowerManager::class.java))
            .setIgnoringBatteryOptimizations(app.packageName, false)
        val scenario = launch()
        waitFor("Mostrar sobre otras apps")
        compose.onNodeWithText("Conceder permiso").performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, scenario.nextStartedAction())
        // The user grants it in the system screen and comes back.
        ShadowSettings.setCanDrawOverlays(true)
        // Going back to STARTED and then RESUMED replays the return from the system screen, so the
        // app checks the permission again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitFor("Abrir ajustes").performClick()
        // Consumes the intent that screen started, so the next assertion sees the battery
        // request's intent.
        scenario.nextStartedAction()
        waitFor("Optimización de batería")
        compose.onNodeWithText("Conceder permiso").performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, scenario.nextStartedAction())
        waitFor("Continuar con Google")
        // Both prompts are asked once only.
        scenario.close()
        launch()
        waitFor("Continuar con Google")
    }

    @Test
    fun withATokenTheAppStartsOnHome() {
        signInAs("ana@lumio.test")
        launch()
        waitFor("Matemáticas")
    }
}
