package com.lanlera.compose.quiz

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

class StartTest : AppTest() {

    @Test
    fun withoutTokenTheOverlayGateComesFirstThenWelcome() {
        ShadowSettings.setCanDrawOverlays(false)
        val scenario = launch()
        waitFor("Conceder permiso").performClick()
        scenario.onActivity { activity ->
            val intent: Intent = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        }
        // The user grants it in the system screen and comes back.
        ShadowSettings.setCanDrawOverlays(true)
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        waitFor("Continuar con Google")
    }
}
