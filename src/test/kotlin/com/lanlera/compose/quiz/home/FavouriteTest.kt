/*
 * Tests the favourite star on the home grid. Each tap must change u-ana's favourites on the
 * server, adding or removing cat-math. The Favoritas tab then lists only favourites, or its empty
 * message when there are none. With the server stopped, a tap must show the connection error and
 * the star must go back to its previous state.
 */
package com.lanlera.compose.quiz.home

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.lanlera.compose.quiz.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

class FavouriteTest : AppTest() {

    /** Taps the first star described so, once no request of its category is pending. */
    private fun tapStar(description: String) {
        val star = hasContentDescription(description) and isEnabled()
        compose.waitUntil(5_000) { compose.onAllNodes(star).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(star)[0].performClick()
    }

    /**
     * Copies the set while holding the server state's lock, so a request on the server's thread
     * can't change it mid-read; it is empty when u-ana has no entry.
     */
    private fun favourites() = synchronized(server.state) { server.state.favorites["u-ana"].orEmpty().toSet() }

    @Test
    fun theStarAddsACategoryThatTheFavouritesTabThenShows() {
        signInAs("ana@lumio.test")
        launch()
        waitFor("Matemáticas")
        // The grid starts with Matemáticas.
        tapStar("Agregar a favoritos")
        // Waits on the server's data rather than the UI, since the request completes on another
        // thread.
        compose.waitUntil(5_000) { favourites() == setOf("cat-math") }
        waitFor("Favoritas").performClick()
        waitFor("Matemáticas")
        // Ciencias, shown on the Todas grid, must be gone once Favoritas filters the list.
        assertTrue(compose.onAllNodesWithText("Ciencias").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theStarTogglesBackAndAFailedRequestPutsItBack() {
        signInAs("ana@lumio.test")
        launch()
        waitFor("Matemáticas")
        tapStar("Agregar a favoritos")
        compose.waitUntil(5_000) { favourites() == setOf("cat-math") }
        tapStar("Quitar de favoritos")
        compose.waitUntil(5_000) { favourites().isEmpty() }
        waitFor("Favoritas").performClick()
        waitFor("Aún no tienes favoritas")

        // With the server unreachable the star is put back and the error shown.
        waitFor("Todas").performClick()
        waitFor("Matemáticas")
        server.stop()
        tapStar("Agregar a favoritos")
        // Matched as a substring, since the shown error may carry more text.
        waitFor("Error de conexión. Inténtalo de nuevo.", substring = true)
        // No star may stay in its added state, described as Quitar de favoritos, once the failure
        // is handled.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Quitar de favoritos").fetchSemanticsNodes().isEmpty() }
        server.start() // for the teardown, which stops it
    }
}
