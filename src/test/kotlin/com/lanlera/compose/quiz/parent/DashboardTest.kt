/*
 * Tests the parent dashboard behind its PIN against the test server. anaWithScores seeds three
 * scored attempts, each with a matching topic record, signs Ana in, opens the dashboard from the
 * menu and gets past the PIN, so each test that uses it starts on "Progreso global". The tests
 * check the summary figures, the full panel, that a failed refresh keeps the shown data and shows
 * an error toast, and PIN creation for a parent who has none.
 */
package com.lanlera.compose.quiz.parent

import androidx.compose.ui.test.hasScrollAction
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.ApiConfig
import java.time.Duration
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.server.FinalScore
import stubs.server.TopicRecord

class DashboardTest : ParentTest() {
    /**
     * Ana's attempts: sums 40 two weeks ago, then sums 90 and minus 30 now. Of the 11 topics she
     * can play, sums is approved and minus failed.
     */
    private fun anaWithScores() {
        // Dates come from the server's clock, so the attempts fall into the weeks the server
        // counts.
        val now = server.state.now()
        listOf(Triple("top-sums", 40, now - Duration.ofDays(14)), Triple("top-sums", 90, now), Triple("top-minus", 30, now))
            .forEach { (topic, points, at) ->
                server.state.scores += FinalScore("u-ana", topic, points, "1:00", at)
                // Each attempt also gets a topic record with an empty state, dated to the attempt;
                // the later sums entry overwrites the earlier one under the same key.
                server.state.records["u-ana" to topic] = TopicRecord("u-ana", topic, JsonObject(emptyMap()), at, at)
            }
        signInAs("ana@lumio.test")
        launch()
        openFromMenu("Panel para padres")
        enterPin("1234", next = "Progreso global")
    }

    @Test
    fun afterThePinTheSummaryShowsTheChildsProgress() {
        anaWithScores()
        // One approved topic of 11 is 9.09 %, shown as 9%.
        compose.onNodeWithText("9%").assertExists()
        compose.onNodeWithText("1 de 11").assertExists()
        // The average of all attempts, and this week's against the week before's (60 - 40).
        compose.onNodeWithText("53 (+20)").assertExists()
        // Only the label is checked, because its date depends on when the test runs.
        compose.onNodeWithText("Última actividad:", substring = true).assertExists()
    }

    @Test
    fun viewFullShowsAttemptsStatusesTrendAndCategories() {
        anaWithScores()
        // The link sits below the summary, so it is scrolled into view before the tap.
        waitFor("Ver panel completo").performScrollTo().performClick()
        waitFor("Panel completo")
        // Attempts, average, best; pending (the two premium topics); the weekly averages; maths.
        listOf("3", "53", "90", "2", "40", "60", "50%").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun aFailedRefreshKeepsTheDataOnScreenAndToastsTheError() {
        anaWithScores()
        waitFor("1 de 11")
        // Points the API at port 1 on localhost, where no server is expected to listen, so the
        // refresh's requests fail to connect.
        ApiConfig.BASE_URL = "http://127.0.0.1:1"
        // The swipe spans the whole scroll container, from top to bottom, to start the pull to
        // refresh.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown(startY = top, endY = bottom) }
        // waitForIdle inside the condition lets the failing request run and post its toast before
        // each check.
        compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_network_connection), ShadowToast.getTextOfLatestToast())
        // The figures loaded earlier are still on screen after the error.
        compose.onNodeWithText("1 de 11").assertExists()
    }

    @Test
    fun withoutAPinTheParentCreatesOneAndSeesTheEmptyState() {
        signInAs("leo@lumio.test")
        val scenario = launch()
        openFromMenu("Panel para padres")
        // Leo has no PIN yet, so the gate asks him to create 4321 and confirm it, then shows the
        // dashboard's empty state.
        enterPin("4321", next = "Aún no hay actividad", title = "Crea tu PIN", confirm = "Continuar")
        // Back from the background, the new PIN is asked for.
        scenario.moveToState(Lifecycle.State.CREATED)
        // Moving to CREATED and back to RESUMED acts as a trip to the background; stepUntil then
        // waits for the PIN prompt to appear again.
        scenario.moveToState(Lifecycle.State.RESUMED)
        stepUntil("Ingresa tu PIN")
    }
}
