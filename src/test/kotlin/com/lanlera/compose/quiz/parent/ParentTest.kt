package com.lanlera.compose.quiz.parent

import androidx.compose.ui.test.hasContentDescription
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

    /** Types [pin] once [title] shows and confirms with [confirm]. */
    fun enterPin(pin: String, title: String = "Ingresa tu PIN", confirm: String = "Desbloquear") {
        waitFor(title)
        compose.onNodeWithContentDescription("Código de 4 dígitos").performTextInput(pin)
        compose.onNodeWithText(confirm).performClick()
    }
}
