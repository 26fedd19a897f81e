package com.lanlera.compose.quiz.parent

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lanlera.compose.quiz.AppTest

/** Reaches the parent screens the way a parent does: home's top-bar menu, then the PIN. */
abstract class ParentTest : AppTest() {
    /** Opens [item] ("Ajustes", "Panel para padres") from the avatar menu on home. */
    fun openFromMenu(item: String) {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Avatar del usuario")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Avatar del usuario").performClick()
        waitFor(item).performClick()
    }

    /**
     * Steps the clock by hand until [text] shows: a focused PIN field's cursor blinks for ever, so
     * Compose never idles by itself while one is on screen. State written outside composition (by
     * a lifecycle observer) is announced by hand: after a process's first test, Compose's global
     * snapshot manager no longer does it here.
     */
    fun stepUntil(text: String) {
        compose.mainClock.autoAdvance = false
        repeat(200) {
            if (compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()) return
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(50)
        }
        throw AssertionError("\"$text\" never showed")
    }

    /** Types [pin] on the PIN screen titled [title], confirms with [confirm] and waits for [next]. */
    fun enterPin(pin: String, next: String, title: String = "Ingresa tu PIN", confirm: String = "Desbloquear") {
        stepUntil(title)
        compose.onNodeWithContentDescription("Código de 4 dígitos").performTextInput(pin)
        compose.onNodeWithText(confirm).performClick()
        stepUntil(next)
        compose.mainClock.autoAdvance = true
    }
}
