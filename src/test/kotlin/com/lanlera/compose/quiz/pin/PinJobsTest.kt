package com.lanlera.compose.quiz.pin

import android.os.Looper
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.overlay.OverlayService
import com.lanlera.compose.quiz.signinsignup.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PinJobsTest : AppTest() {

    private fun enterPin(digits: String, confirm: Int) {
        // A focused PIN field keeps the test clock busy: it moves by hand from here on.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Código de 4 dígitos").performTextInput(digits)
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText(app.getString(confirm)).performClick()
        compose.mainClock.advanceTimeBy(1_000)
    }

    @Test
    fun playingWithoutAPinCreatesOneFirstThenStartsTheQuiz() {
        signInAs("leo@lumio.test")
        launch()
        waitFor("Matemáticas").performClick()
        waitFor("Sumas").performClick()
        waitFor(app.getString(R.string.topic_action_start)).performClick()
        waitFor(app.getString(R.string.create_pin_title))
        enterPin("4321", R.string.create_pin_continue)
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeByFrame()
            shadowOf(app).peekNextStartedService() != null
        }
        assertEquals("4321", server.state.userByEmail("leo@lumio.test")!!.pin)
        assertEquals("4321", UserRepository.getStoredPin())
        val overlay = shadowOf(app).nextStartedService
        assertEquals(OverlayService::class.java.name, overlay.component?.className)
        assertEquals("top-sums", overlay.getStringExtra("topic_id"))
    }
}
