/*
 * Checks the PIN flows that go through the server. The first covers the parent panel's PIN check,
 * with its per-attempt messages, the support contact and the lockout. The second covers creating a
 * first PIN before a quiz starts, which saves the PIN on the server and locally and starts the
 * overlay service. Each wait on a screen with a focused PIN field goes through stepUntil. On every
 * check, stepUntil idles the main looper, announces snapshot changes and moves the test clock on.
 */
package com.lanlera.compose.quiz.pin

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.overlay.OverlayService
import com.lanlera.compose.quiz.signinsignup.UserRepository
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.PinGuard

class PinJobsTest : AppTest() {

    /**
     * Moves the test clock by hand until [done]: a focused PIN field keeps Compose from idling by
     * itself, and state changed outside composition is announced by hand.
     */
    private fun stepUntil(done: () -> Boolean) {
        // Turned off here and not turned back on, so the later waits in the same test go through
        // stepUntil.
        compose.mainClock.autoAdvance = false
        compose.waitUntil(10_000) {
            // Runs posted work, such as server replies resumed on the main thread, before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle()
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeBy(100)
            done()
        }
    }

    private fun stepUntil(text: String) = stepUntil { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun enterPin(digits: String, confirm: Int = R.string.unlock) {
        compose.onNodeWithContentDescription("Código de 4 dígitos").performTextInput(digits)
        compose.onNodeWithText(app.getString(confirm)).performClick()
    }

    /** Ana on home opens the parent panel, which asks for her PIN. */
    private fun openParentPanel() {
        signInAs("ana@lumio.test")
        launch()
        val avatar = hasContentDescription(app.getString(R.string.user_avatar))
        compose.waitUntil(10_000) { compose.onAllNodes(avatar).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(app.getString(R.string.user_avatar)).performClick()
        waitFor(app.getString(R.string.dashboard_parent_panel)).performClick()
        stepUntil(app.getString(R.string.enter_pin))
    }

    @Test
    fun theParentPanelChecksThePinOnTheServerAndOffersTheSupportContact() {
        openParentPanel()
        enterPin("0000")
        // Each wrong PIN lowers the count the server returns: the first miss leaves 2, the second
        // 1, and the third gives the lock.
        stepUntil("PIN incorrecto. Te quedan 2 intentos")
        compose.onNodeWithText(app.getString(R.string.forgot_pin)).performClick()
        stepUntil("+34 600 123 456")
        compose.onNodeWithText("soporte@lumio.test").assertExists()
        compose.onNodeWithText(app.getString(R.string.forgot_pin_dismiss)).performClick()
        // Waits for the support dialog to close before the next attempt is typed.
        stepUntil { compose.onAllNodes(hasText("soporte@lumio.test")).fetchSemanticsNodes().isEmpty() }
        enterPin("0000")
        stepUntil("PIN incorrecto. Te quedan 1 intentos")
        enterPin("0000")
        // The third miss: the server locks the PIN for 30 s.
        stepUntil("Demasiados intentos. Espera 30 s.")
    }

    @Test
    fun aServerLockOverAnHourIsShownInHours() {
        // Starts with a guard that is already locked for 90 minutes. The message rounds this up
        // and shows 2 h rather than minutes.
        server.state.pinGuards["u-ana"] = PinGuard(lockouts = 6, lockedUntil = server.state.now() + Duration.ofMinutes(90))
        openParentPanel()
        enterPin("1234")
        stepUntil("Demasiados intentos. Intenta en 2 h.")
    }

    @Test
    fun playingWithoutAPinCreatesOneFirstThenStartsTheQuiz() {
        signInAs("leo@lumio.test")
        launch()
        waitFor("Matemáticas").performClick()
        waitFor("Sumas").performClick()
        waitFor(app.getString(R.string.topic_action_start)).performClick()
        stepUntil(app.getString(R.string.create_pin_title))
        enterPin("4321", R.string.create_pin_continue)
        // peekNextStartedService leaves the intent queued, so nextStartedService below still
        // returns the same overlay start.
        stepUntil { shadowOf(app).peekNextStartedService() != null }
        assertEquals("4321", server.state.userByEmail("leo@lumio.test")!!.pin)
        assertEquals("4321", UserRepository.getStoredPin())
        val overlay = shadowOf(app).nextStartedService
        assertEquals(OverlayService::class.java.name, overlay.component?.className)
        // The overlay is started for the topic picked on the way in.
        assertEquals("top-sums", overlay.getStringExtra("topic_id"))
    }
}
