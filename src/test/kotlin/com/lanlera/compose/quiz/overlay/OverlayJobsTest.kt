package com.lanlera.compose.quiz.overlay

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.relock.data.ReLockPreferences
import java.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.server.FinalScore
import stubs.server.playableTopics
import stubs.server.str

/** The lock overlay as the re-lock alarm opens it, against the replacement server (Ana's first topic is Sumas). */
class OverlayJobsTest : AppTest() {

    private var overlay: ServiceController<OverlayService>? = null
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** Arms the re-lock as the app does, fires its alarm and runs the overlay service the receiver starts. */
    private fun relock() {
        ReLockScheduler(app).scheduleReLock()
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()
        startOverlay()
    }

    private fun startOverlay() {
        overlay?.destroy()
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedService() != null }
        overlay = Robolectric.buildService(OverlayService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        waitFor(app.getString(R.string.check))
    }

    @After
    fun closeOverlay() {
        overlay?.destroy()
    }

    private fun questions(topicId: String) =
        server.state.quizzesOf(topicId).single().getValue("questions").jsonArray.map { it.jsonObject }

    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun shown(topicId: String = "top-sums") = questions(topicId).first { shows(it.str("description")) }

    /** Picks the answers of the question on screen that [pick] chooses and checks them. */
    private fun answer(pick: (question: JsonObject, answer: JsonObject) -> Boolean): JsonObject {
        compose.waitUntil(5_000) { questions("top-sums").any { shows(it.str("description")) } }
        val question = shown()
        question.getValue("answers").jsonArray.map { it.jsonObject }.filter { pick(question, it) }
            .forEach { compose.onNodeWithText(it.str("description")).performClick() }
        compose.onNodeWithText(app.getString(R.string.check)).performClick()
        return question
    }

    private val right = { _: JsonObject, a: JsonObject -> a.isCorrect }
    private val JsonObject.isCorrect get() = getValue("isCorrect").jsonPrimitive.boolean

    private fun press(label: Int) = compose.onNodeWithText(app.getString(label)).performClick()

    private fun showsOneOf(array: Int) = app.resources.getStringArray(array).let { lines ->
        compose.waitUntil(5_000) { lines.any(::shows) }
    }

    private fun assertRelockArmedAndOverlayHidden() {
        var stopped: String? = null
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            stopped = shadowOf(app).nextStoppedService?.component?.className
            stopped != null
        }
        assertEquals(OverlayService::class.java.name, stopped)
        val inMinutes = (alarms.peekNextScheduledAlarm()!!.triggerAtMs - System.currentTimeMillis()) / 60_000.0
        assertEquals(15.0, inMinutes, 0.1)
    }

    @Test
    fun aTopicIsPlayedWithFeedbackAndResumesWhereItWasLeft() {
        signInAs("ana@lumio.test")
        relock()
        // A multiple-choice question gets one right answer of two (partial), the first single
        // choice a wrong one, the other single choice its right one.
        var wrongGiven = false
        val policy = { q: JsonObject, a: JsonObject ->
            when {
                q.str("type") == "MULTIPLE_CHOICE" -> a == q.getValue("answers").jsonArray.first { it.jsonObject.isCorrect }
                !wrongGiven -> !a.isCorrect && a == q.getValue("answers").jsonArray.first { !it.jsonObject.isCorrect }
                else -> a.isCorrect
            }
        }
        val feedback = { q: JsonObject ->
            when {
                q.str("type") == "MULTIPLE_CHOICE" -> R.array.answer_close_messages
                !wrongGiven -> R.array.answer_incorrect_messages.also { wrongGiven = true }
                else -> R.array.answer_correct_messages
            }
        }
        showsOneOf(feedback(answer(policy)))
        press(R.string.next)
        waitFor("2/3")
        val saved = server.state.records.getValue("u-ana" to "top-sums").state.jsonObject
        assertEquals(1, saved.getValue("currentQuestionIndex").jsonPrimitive.int)

        // The overlay goes (the phone restarts, say) and the next re-lock opens it again.
        relock()
        waitFor("2/3")
        val second = saved.getValue("questions").jsonArray[1].jsonObject
        assertEquals(second.str("description"), shown().str("description"))
        showsOneOf(feedback(answer(policy)))
        press(R.string.next)
        waitFor("3/3")
        showsOneOf(feedback(answer(policy)))
    }

    @Test
    fun aMissedQuestionComesBackInAReviewRoundWorthHalf() {
        signInAs("ana@lumio.test")
        relock()
        repeat(3) {
            answer { q, a -> a.isCorrect != q.str("description").contains("10 + 10") }
            press(if (it < 2) R.string.next else R.string.done)
            if (it < 2) waitFor("${it + 2}/3")
        }
        waitFor("Vamos a repasar 1 pregunta")
        waitFor("¿Cuánto es 10 + 10?", substring = true)
        compose.onNodeWithText("Repasar 1 pregunta").performClick()
        waitFor("1/1")
        answer(right)
        press(R.string.done)
        // 100/3 twice in the first round and half of it in the review: 83.33.
        waitFor("${app.getString(R.string.points_obtained)}: 83")
        assertEquals(83, server.state.scores.single().points)
    }

    @Test
    fun resultsShowScoreTimeAndMessageThenContinueArmsTheNextLock() {
        // 2:05 already spent on this topic in earlier sessions.
        app.getSharedPreferences("QuizPrefs", Context.MODE_PRIVATE).edit().putLong("elapsed_time_top-sums", 125_000).commit()
        signInAs("ana@lumio.test")
        relock()
        answer(right)
        press(R.string.next)
        waitFor("2/3")
        // The overlay goes; Ana resumes the topic from its category, below home's continue row.
        overlay!!.destroy()
        overlay = null
        launch()
        waitFor("Continúa donde te quedaste")
        // Below the row, the grid's card is the last "Matemáticas"; the grid's categories
        // arrive by their own request, so the scroll is tried until they are there.
        compose.waitUntil(10_000) {
            runCatching { compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText("6 preguntas")) }.isSuccess
        }
        compose.onAllNodesWithText("Matemáticas").onLast().performClick()
        waitFor("0 de 2 temas completados")
        // The topic in progress starts open.
        waitFor(app.getString(R.string.topic_action_resume)).performClick()
        startOverlay()
        repeat(2) {
            answer(right)
            press(if (it < 1) R.string.next else R.string.done)
        }
        waitFor("${app.getString(R.string.points_obtained)}: 100")
        waitFor("Tema: Sumas")
        waitFor(app.getString(R.string.result_message_perfect))
        waitFor("${app.getString(R.string.time)}: 2:", substring = true)
        assertTrue(server.state.scores.single().time.startsWith("2:"))
        // The overlay's window lies over the category's, whose topic also offers "Continuar".
        compose.onAllNodesWithText(app.getString(R.string.user_continue)).onLast().performScrollTo().performClick()
        assertRelockArmedAndOverlayHidden()
        assertEquals(0L, app.getSharedPreferences("QuizPrefs", Context.MODE_PRIVATE).getLong("elapsed_time_top-sums", -1))
        // The system destroys the stopped overlay, which refreshes the category, and home's
        // continue row once back there.
        overlay!!.destroy()
        overlay = null
        waitFor("1 de 2 temas completados")
        compose.onNodeWithContentDescription("Atrás").performClick()
        // Home's search field, above the grid, whose scroll may have moved past "Matemáticas"
        // when the row went.
        waitFor(app.getString(R.string.search_placeholder))
        compose.waitUntil(5_000) { !shows("Continúa donde te quedaste") }
    }

    @Test
    fun finishingTheLastOpenTopicClosesWithoutResults() {
        signInAs("ana@lumio.test")
        server.state.playableTopics("u-ana").map { it.str("id") }.filter { it != "top-sums" }.forEach {
            server.state.scores += FinalScore("u-ana", it, 100, "1:00", Instant.now())
        }
        relock()
        repeat(3) {
            answer(right)
            press(if (it < 2) R.string.next else R.string.done)
        }
        assertRelockArmedAndOverlayHidden()
        assertTrue(!shows(app.getString(R.string.result_message_perfect)))
    }

    @Test
    fun aParentUnlocksWithThePin() {
        signInAs("ana@lumio.test")
        relock()
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(app.getString(R.string.enter_pin))
        enterPin("0000")
        compose.onNodeWithText(app.getString(R.string.incorrect_pin)).assertExists()
        enterPin("1234")
        assertRelockArmedAndOverlayHidden()
    }

    @Test
    fun aThirdWrongPinLocksTheGateForTheConfiguredCooldown() {
        signInAs("ana@lumio.test")
        relock()
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(app.getString(R.string.enter_pin))
        repeat(3) { enterPin("0000") }
        compose.onNodeWithText("Demasiados intentos. Espera 30 s.").assertExists()
        compose.onNodeWithText(app.getString(R.string.unlock)).assertIsNotEnabled()
    }

    /** Types and confirms a PIN; the test clock moves by hand, as a focused PIN field (and a lock's countdown) would keep it busy. */
    private fun enterPin(digits: String) {
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Código de 4 dígitos").performTextInput(digits)
        compose.mainClock.advanceTimeBy(100)
        press(R.string.unlock)
        compose.mainClock.advanceTimeBy(1_000)
    }

    @Test
    fun startingTheAppShowsAnOverdueRelockOnTheTopicTheServerNames() {
        signInAs("ana@lumio.test")
        server.state.relockPointers["u-ana"] = "top-plants"
        // The alarm was due while the app was gone.
        ReLockPreferences(app).saveReLockAtMillis(System.currentTimeMillis() - 60_000)
        launch()
        startOverlay()
        compose.waitUntil(5_000) { questions("top-plants").any { shows(it.str("description")) } }
    }
}
