package com.lanlera.compose.quiz.auth

import android.os.Handler
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lanlera.compose.quiz.AppTest
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Before

/**
 * An [AppTest] that keeps Compose's per-process AndroidUiDispatcher.Main running. Robolectric drops
 * the main looper's queue after each test; when that drops the dispatcher's posted callback, the
 * dispatcher waits for it for ever, and with it Compose's GlobalSnapshotManager, which applies the
 * state that view models write outside composition. So each test posts the callback again before
 * it starts.
 */
abstract class AccountTest : AppTest() {
    @Before
    fun restartComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(dispatcher)
        (field("handler") as Handler).post(field("dispatchCallback") as Runnable)
    }
}

/** Types [text] into the text field labelled [label]. */
fun AppTest.type(label: String, text: String) {
    waitFor(label)
    compose.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance() }.performTextInput(text)
}

/** Clicks the button or link showing [text] (a screen title may show the same text). */
fun AppTest.click(text: String) {
    waitFor(text)
    compose.onNode(hasClickAction() and hasText(text)).apply { runCatching { performScrollTo() } }.performClick()
}

/** Types a 6-digit code into the code cells. */
fun AppTest.typeCode(code: String) {
    val cells = hasContentDescription("Código de 6 dígitos")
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
