/*
 * Exercises the search screen through the UI. openSearch launches home and taps its read-only bar,
 * and type enters text into the screen's editable field, then advances the main looper past the
 * pause after typing, so results come without real waiting. The tests cover blank queries, result
 * tabs, the All tab's previews with their see-all links, the empty and cleared states, and a
 * locked category result that routes to payment.
 */
package com.lanlera.compose.quiz.home

import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.lanlera.compose.quiz.AppTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTest() {

    /**
     * The search field is the only node with a set-text action; a getter, so each use looks it up
     * in the current tree.
     */
    private val field get() = compose.onNode(hasSetTextAction())

    /** Types into the search field and lets the 350 ms pause after typing pass. */
    private fun type(text: String, replace: Boolean = false) {
        // Replacement drops what was typed before; plain input appends to it, so "a" after "   "
        // would give "   a".
        if (replace) field.performTextReplacement(text) else field.performTextInput(text)
        // 400 ms is past the 350 ms pause; idleFor moves Robolectric's clock forward without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    private fun openSearch() = launch().also {
        waitFor("Matemáticas")
        // Home's bar is read-only: a tap on it opens the search screen.
        compose.onNode(hasText("Buscar temas o categorías"), useUnmergedTree = true).performClick()
        waitFor("Busca temas o categorías")
    }

    @Test
    fun theSearchBarFindsATopicThatOpensItsCategory() {
        signInAs("ana@lumio.test")
        openSearch()
        type("plantas")
        waitFor("Las plantas").performClick()
        // The topic result opens its category, whose screen shows the completion count.
        waitFor("0 de 1 temas completados")
    }

    @Test
    fun blankQueriesTabsSeeAllClearAndALockedResult() {
        signInAs("ana@lumio.test")
        val scenario = openSearch()
        // A blank query sends nothing, in any tab.
        type("   ")
        waitFor("Temas").performClick()
        // The clock is moved past the pause again after the tab change, so a search that was going
        // to be sent would already have run; the prompt still showing means none was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        waitFor("Busca temas o categorías")
        waitFor("Todo").performClick()

        // "a": 6 topics and 10 categories; the All tab previews 5 of each.
        type("a", replace = true)
        waitFor("Ver las 10 categorías")
        // The topics link can sit below the five category previews, so it is scrolled into view
        // before the tap.
        waitFor("Ver los 6 temas").performScrollTo().performClick()
        waitFor("Temas · 6 resultados")
        // Scrolling the full topic list while Matemáticas is absent shows that the Topics tab
        // lists topics only.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Los planetas"))
        assertTrue(gone("Matemáticas"))
        waitFor("Categorías").performClick()
        waitFor("Categorías · 10 resultados")
        assertTrue(gone("Sumas"))

        type("zzz", replace = true)
        waitFor("Sin resultados")
        compose.onNodeWithContentDescription("Borrar búsqueda").performClick()
        // Clearing the field brings back the empty prompt.
        waitFor("Busca temas o categorías")

        type("arte")
        waitFor("Arte")
        // A locked category found by search asks for payment, the same route home uses.
        assertEquals("payment/cat-art", routeAfterTap(scenario, "Arte"))
    }
}
