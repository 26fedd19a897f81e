/*
 * Tests the category screen reached from home. Progress is seeded straight into the server's
 * state, and the route opened by the tap is checked. A topic is then started in the overlay, and
 * the overlay's refresh callback must update the topic list and home's continue row. A second test
 * stops the server before the tap, so the load fails and Retry succeeds once the server is back.
 */
package com.lanlera.compose.quiz.home

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.overlay.OverlayService
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.FinalScore
import stubs.server.TopicRecord

class CategoryTest : AppTest() {

    @Test
    fun aCategoryShowsItsTopicsAndPlaysOneInTheOverlay() {
        signInAs("ana@lumio.test")
        val scenario = launch()
        waitFor("Matemáticas")
        // "Restas" was passed with 80 points in 1:30.
        val score = JsonObject(mapOf("totalPoints" to JsonPrimitive(80), "totalTime" to JsonPrimitive("1:30")))
        server.state.records["u-ana" to "top-minus"] =
            TopicRecord("u-ana", "top-minus", JsonObject(mapOf("score" to score)), Instant.now(), Instant.now())
        server.state.scores += FinalScore("u-ana", "top-minus", 80, "1:30", Instant.now())

        assertEquals("category/cat-math", routeAfterTap(scenario, "Matemáticas"))
        // Of the category's two topics, only top-minus has a record, hence 1 of 2.
        waitFor("1 de 2 temas completados")
        waitFor("1:30")
        waitFor("Sumas").performClick()
        waitFor("Empezar").performClick()
        // The overlay must have been started for the tapped topic, top-sums.
        assertEquals("top-sums", overlayTopic())

        // The child answers a question and the overlay calls back: the list shows the progress,
        // and home's continue row has the topic once back there.
        leaveInProgress("u-ana", "top-sums")
        // Makes the same call the overlay makes after an answer, so the screens reload the
        // progress seeded just above.
        OverlayService.invokeRefreshCallback()
        waitFor("1/3")
        waitFor("Continuar")
        compose.onNodeWithContentDescription("Atrás").performClick()
        waitFor("Continúa donde te quedaste")
    }

    @Test
    fun aFailedLoadOffersRetryWhichLoadsTheTopics() {
        signInAs("leo@lumio.test")
        launch()
        waitFor("Matemáticas")
        server.stop()
        compose.onAllNodesWithText("Matemáticas")[0].performClick()
        waitFor("Reintentar")
        // BASE_URL is set again from the restarted server's address before retrying.
        server.start()
        ApiConfig.BASE_URL = server.baseUrl
        waitFor("Reintentar").performClick()
        waitFor("Sumas")
    }
}
