/*
 * Drives the app's update check through the manifest the replacement server serves. Each test
 * edits that manifest before launch, then checks which prompt the app shows for installed
 * versionCode 1: the mandatory dialog, the optional sheet, or nothing. The tests cover the
 * mandatory dialog's download and exit buttons, the optional sheet staying away on resume after
 * Later, and a failed check being retried on the next resume.
 */
package com.lanlera.compose.quiz

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The installed app is versionCode 1 (AndroidManifest.xml). */
class UpdateCheckTest : AppTest() {

    /**
     * Overwrites only the two version keys; the other keys, such as url, are kept.
     */
    private fun publish(versionCode: Int, minSupported: Int) {
        server.state.updateManifest = JsonObject(
            server.state.updateManifest + mapOf(
                "versionCode" to JsonPrimitive(versionCode),
                "minSupportedVersionCode" to JsonPrimitive(minSupported)
            )
        )
    }

    @Test
    fun belowTheMinimumTheUpdateIsMandatory() {
        // Installed 1 is below the minimum 2, so the mandatory branch is taken before the
        // newer-version comparison is reached.
        publish(versionCode = 3, minSupported = 2)
        val scenario = launch()
        waitFor("Actualización necesaria")
        compose.onNodeWithText("Actualizar").performClick()
        scenario.onActivity { activity ->
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // The download intent points at the manifest's file under the server's base address.
            assertEquals("${server.baseUrl}/downloads/lumio-1.0.0.apk", intent.dataString)
        }
        compose.onNodeWithText("Salir").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun aNewerVersionIsOfferedOnceAndLaterDismissesIt() {
        // Installed 1 is not below the minimum 1 but is below 2, so the update is optional.
        publish(versionCode = 2, minSupported = 1)
        val scenario = launch()
        waitFor("Actualización disponible")
        compose.onNodeWithText("Más tarde").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Actualización disponible").fetchSemanticsNodes().isEmpty() }
        // A resume after Later must not bring the sheet back.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Actualización disponible").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun upToDateShowsNothingAndAFailedCheckIsRetriedOnResume() {
        // With url removed, the check fails, as the comment further down relies on; welcome must
        // come up with no sheet.
        server.state.updateManifest = JsonObject(server.state.updateManifest - "url")
        // The device has been up for a while, as any phone has.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        val scenario = launch()
        waitFor("Continuar con Google")
        assertTrue(compose.onAllNodesWithText("Actualización disponible").fetchSemanticsNodes().isEmpty())
        // The failed check stamped no time, so the next resume checks again.
        publish(versionCode = 2, minSupported = 1)
        // Puts url back, so the retried check can decode the manifest and offer version 2.
        server.state.updateManifest = JsonObject(server.state.updateManifest + ("url" to JsonPrimitive("/downloads/lumio-2.apk")))
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitFor("Actualización disponible")
    }
}
