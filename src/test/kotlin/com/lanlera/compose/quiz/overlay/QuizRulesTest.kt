/*
 * Checks SurveyViewModel's feedback and scoring rules on a four-question quiz held in memory: two
 * single-choice questions, then two multiple-choice ones whose right answers come first. A fake
 * IQuizRepository serves that quiz and stores the points of the final save in savedPoints, and a
 * fake ISoundPlayer appends each sound it plays to sounds. The view model gets
 * Dispatchers.Unconfined, so the tests read its state straight after each call. The helpers answer
 * and press act as the screen would: select answers, then press the bottom button, once to check
 * and again to move on.
 */
package com.lanlera.compose.quiz.overlay

import com.lanlera.compose.quiz.AppTest
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.overlay.SurveyViewModel.FeedbackState
import com.lanlera.compose.quiz.quiz.Answer
import com.lanlera.compose.quiz.quiz.IQuizRepository
import com.lanlera.compose.quiz.quiz.PerformanceLevel
import com.lanlera.compose.quiz.quiz.Question
import com.lanlera.compose.quiz.quiz.Quiz
import com.lanlera.compose.quiz.quiz.RelockResult
import com.lanlera.compose.quiz.quiz.UserTopic
import com.lanlera.compose.quiz.util.ISoundPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Test

/** The quiz rules of SurveyViewModel with a quiz held in memory. */
class QuizRulesTest : AppTest() {

    /**
     * Sounds in the order they were played, so last() is the sound of the most recent check.
     */
    private val sounds = mutableListOf<String>()
    /**
     * Stays null until saveQuizStateAndScore runs, which only happens when a quiz is finished with
     * the done button.
     */
    private var savedPoints: Int? = null

    /**
     * Builds one answer per flag, with ids "$q-a$i"; answers("s1", true, false) gives s1-a0 right
     * and s1-a1 wrong.
     */
    private fun answers(q: String, vararg correct: Boolean) =
        correct.mapIndexed { i, ok -> Answer("$q-a$i", "$q respuesta $i", ok) }

    /**
     * Four questions, each worth 25 points in the first round.
     */
    private val quiz = Quiz(
        id = "qz", title = "T", description = "D", topicId = "t",
        questions = listOf(
            Question("s1", "Única 1", "SINGLE_CHOICE", answers("s1", true, false)),
            Question("s2", "Única 2", "SINGLE_CHOICE", answers("s2", true, false)),
            Question("m1", "Varias 1", "MULTIPLE_CHOICE", answers("m1", true, true, false)),
            Question("m2", "Varias 2", "MULTIPLE_CHOICE", answers("m2", true, true, false)),
        )
    )

    /**
     * Returns the quiz for any topic, reports no saved progress and no re-lock topics, and answers
     * every save with the same placeholder topic.
     */
    private val repository = object : IQuizRepository {
        override suspend fun fetchQuizzesByTopicId(topicId: String) = Result.Success(listOf(quiz))
        override suspend fun fetchTopicsByUserIdAndTopicId(userId: String, topicId: String): UserTopic? = null
        override suspend fun saveQuizState(userId: String, topicId: String, state: JsonElement) = topic()
        override suspend fun saveQuizStateAndScore(
            userId: String, topicId: String, time: String, points: Int, state: JsonElement
        ): UserTopic = topic().also { savedPoints = points }
        override suspend fun fetchRelockCurrentTopic(userId: String): RelockResult = RelockResult.NoTopics
        private fun topic() = UserTopic("u", "t", JsonNull, "ACTIVE", "", "")
    }

    private val player = object : ISoundPlayer {
        override fun playCorrectSound() { sounds += "correct" }
        override fun playIncorrectSound() { sounds += "incorrect" }
        override fun release() = Unit
    }

    /**
     * The quiz is fetched at once, so a current question exists as soon as the view model is
     * returned.
     */
    private fun viewModel() = SurveyViewModel(repository, player, app, Dispatchers.Unconfined)
        .apply { fetchQuizzesByTopicId("t") }

    /**
     * Fails with an NPE if no question is loaded.
     */
    private val SurveyViewModel.current get() = surveyScreenData.value.surveyQuestion!!

    /** Selects the answers of the current question that [pick] chooses, then presses the bottom button. */
    private fun SurveyViewModel.answer(pick: (Answer) -> Boolean) {
        current.answers.filter(pick).forEach {
            // Single-choice answers go through onOptionSelected; multiple-choice ones are selected
            // with the flag true.
            if (current.type == "SINGLE_CHOICE") onOptionSelected(it) else onMultipleChoiceOptionSelected(true, it)
        }
        press()
    }

    private fun SurveyViewModel.press() {
        // On the last question the done button shows, and it is pressed with time "1:00" and a
        // callback that ignores its seven arguments.
        if (surveyScreenData.value.shouldShowDoneButton) onDonePressed("1:00") { _, _, _, _, _, _, _ -> }
        else onNextPressed()
    }

    @Test
    fun checkGivesCorrectPartialOrIncorrectWithItsSound() {
        val vm = viewModel()
        val seen = mutableMapOf<String, FeedbackState>()
        // Each pass checks the current question, records its feedback and sound, then presses
        // again to move on; the when on q.id means the test does not depend on the order of
        // questions.
        repeat(4) {
            val q = vm.current
            when (q.id) {
                "s1" -> vm.answer { it.isCorrect }
                "s2" -> vm.answer { !it.isCorrect }
                // One of the two right answers: partial, still a miss.
                "m1" -> vm.answer { it.id == "m1-a0" }
                // Both right answers and the wrong one: still partial, not correct.
                "m2" -> vm.answer { true }
            }
            seen[q.id] = vm.feedbackState.value
            // Only a fully right answer plays the correct sound; partial and wrong answers play
            // the incorrect one.
            assertEquals(q.id == "s1", sounds.last() == "correct")
            vm.press()
        }
        assertEquals(
            mapOf("s1" to FeedbackState.Correct, "s2" to FeedbackState.Incorrect,
                "m1" to FeedbackState.Partial, "m2" to FeedbackState.Partial),
            seen
        )
        // Only s1 was right, so three come back for review.
        assertEquals(listOf("m1", "m2", "s2"), vm.getFailedQuestionsDetails().map { it.question.id }.sorted())
        // Ending a round with misses brings up the review interstitial.
        assertEquals(true, vm.showReviewInterstitial.value)
    }

    @Test
    fun eachReviewRoundHalvesWhatAQuestionIsWorth() {
        signInAs("ana@lumio.test")
        val vm = viewModel()
        // Round 1: the single-choice questions right, the multiple-choice ones wrong.
        repeat(4) { vm.answer { a -> if (vm.current.type == "SINGLE_CHOICE") a.isCorrect else !a.isCorrect }; vm.press() }
        assertEquals(2, vm.getFailedQuestionsDetails().size)
        vm.onReviewInterstitialConfirmed()
        // Round 2: m1 right, m2 wrong again (the old wrong pick is still selected).
        repeat(2) {
            if (vm.current.id == "m1") {
                // The flag is each answer's isCorrect, so the right answers are selected and the
                // wrong pick left over from round 1 is cleared.
                vm.current.answers.forEach { vm.onMultipleChoiceOptionSelected(it.isCorrect, it) }
            }
            // The first press checks the answer, the second moves on or finishes the round.
            vm.press(); vm.press()
        }
        assertEquals(listOf("m2"), vm.getFailedQuestionsDetails().map { it.question.id })
        vm.onReviewInterstitialConfirmed()
        // Round 3: m2 right.
        vm.current.answers.forEach { vm.onMultipleChoiceOptionSelected(it.isCorrect, it) }
        vm.press(); vm.press()
        // 25 + 25 + 12.5 + 6.25 = 68.75, floored.
        assertEquals(68, savedPoints)
    }

    @Test
    fun performanceLevelBands() {
        // Values on each side of every band edge: up to 50 is LOW, 51 to 75 MID, 76 to 99 HIGH and
        // only 100 PERFECT.
        val levels = listOf(0, 50, 51, 75, 76, 99, 100).map { PerformanceLevel.fromScore(it) }
        assertEquals(
            listOf(PerformanceLevel.LOW, PerformanceLevel.LOW, PerformanceLevel.MID, PerformanceLevel.MID,
                PerformanceLevel.HIGH, PerformanceLevel.HIGH, PerformanceLevel.PERFECT),
            levels
        )
    }
}
