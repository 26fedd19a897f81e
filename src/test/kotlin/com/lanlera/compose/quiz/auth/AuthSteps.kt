package com.lanlera.compose.quiz.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lanlera.compose.quiz.AppTest

/** Types [text] into the text field labelled [label]. */
fun AppTest.type(label: String, text: String) {
    waitFor(label)
    compose.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance() }.performTextInput(text)
}

/** Presses the keyboard action of the text field labelled [label]. */
fun AppTest.imeAction(label: String) {
    compose.onNode(hasSetTextAction() and hasText(label)).performImeAction()
}

/** Clicks the button or link showing [text] (a screen title may show the same text). */
fun AppTest.click(text: String) {
    waitFor(text)
    compose.onNode(hasClickAction() and hasText(text)).apply { runCatching { performScrollTo() } }.performClick()
}

/** Types a 6-digit code into the code cells, once they take input (not while a code is being sent). */
fun AppTest.typeCode(code: String) {
    val cells = hasContentDescription("Código de 6 dígitos") and isEnabled()
    compose.waitUntil(10_000) { compose.onAllNodes(cells).fetchSemanticsNodes().isNotEmpty() }
    compose.onNode(cells).apply { performTextClearance() }.performTextInput(code)
}

/** The last code the server e-mailed to [email] for [type], once it has been sent. */
fun AppTest.sentCode(email: String, type: String, after: Int = 0): String {
    compose.waitUntil(10_000) { compose.waitForIdle(); server.state.outbox.drop(after).any { it.email == email && it.type == type } }
    return server.state.outbox.last { it.email == email && it.type == type }.code
}

/** From welcome, continues with [email]. */
fun AppTest.continueWith(email: String) {
    type("Correo", email)
    click("Continuar")
}
