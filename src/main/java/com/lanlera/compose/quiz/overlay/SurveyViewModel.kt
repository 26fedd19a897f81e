/*
 * Runs one quiz session: it loads a topic's quiz, shuffles its questions and answers, grades the
 * user's picks, and repeats review rounds over questions still wrong until every question is
 * resolved, then submits a score that falls with each round. A fetch fills _questions and the
 * parallel questionStates list, and saved server progress may then replace both. The UI records
 * picks through the selection methods, then presses the Next or Done handlers: the first press
 * grades through checkAnswer and the second press moves on. phase, questionIndex, reviewQueue,
 * currentReviewQueueIndex and round together pick the active question, and they are written to the
 * server as QuizProgressState at several transitions.
 */
package com.lanlera.compose.quiz.overlay

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.quiz.Answer
import com.lanlera.compose.quiz.quiz.IQuizRepository
import com.lanlera.compose.quiz.quiz.Question
import com.lanlera.compose.quiz.quiz.QuizRepository
import com.lanlera.compose.quiz.signinsignup.UserRepository
import com.lanlera.compose.quiz.util.ISoundPlayer
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.math.floor
import kotlin.math.pow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject

/**
 * The fetch and restore paths run repository calls on ioDispatcher; the save and finalize paths
 * call the repository straight from viewModelScope.
 */
class SurveyViewModel(
    private val quizRepository: IQuizRepository,
    private val soundPlayer: ISoundPlayer,
    private val appContext: Context,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    // All questions for the current quiz
    private val _questions = MutableStateFlow<List<Question>>(emptyList())

    val questions: StateFlow<List<Question>> = _questions
    /**
     * Stays empty until a fetch succeeds; restore and every save use it as the topic key.
     */
    private val _topicId = MutableStateFlow("")

    // Parallel array of SurveyQuestionState — one per question, same indices as _questions
    private val questionStates = mutableListOf<SurveyQuestionState>()

    // ── Phase / progress ──────────────────────────────────────────────────────

    private val _phase = MutableStateFlow(Phase.FIRST_PASS)
    val phase: StateFlow<Phase> = _phase
    // Active index during FIRST_PASS
    private var questionIndex = 0
    // Queue of real indices needing review (failed after first pass)
    private var reviewQueue: MutableList<Int> = mutableListOf()
    // Active position within reviewQueue during REVIEW
    private var currentReviewQueueIndex = 0
    /**
     * Stays 1 during the first pass and becomes 2 when review starts; advanceReviewQueue adds one
     * each time a review queue runs out. markAnswerResult stores it as resolvedOnRound, and
     * calculateScore halves the points for each later round.
     */
    private var round = 1

    /**
     * At construction _questions is still empty, so this takes the zero-count early return of
     * createSurveyScreenData.
     */
    private val _surveyScreenData = MutableStateFlow(createSurveyScreenData())
    val surveyScreenData: StateFlow<SurveyScreenData>
        get() = _surveyScreenData

    /**
     * SurveyScreenData always carries isNextEnabled = false, so the UI should read this flow
     * instead; updateIsNextEnabled recomputes it after every pick or question change.
     */
    private val _isNextEnabled = MutableStateFlow(false)
    val isNextEnabled: StateFlow<Boolean>
        get() = _isNextEnabled

    // ── Feedback ──────────────────────────────────────────────────────────────

    sealed class FeedbackState {
        object None : FeedbackState()
        object Correct : FeedbackState()
        object Partial : FeedbackState()
        object Incorrect : FeedbackState()
    }

    /**
     * Check means the next press grades the answer; checkAnswer then sets Done if the active
     * question is the last of its pass, otherwise Next.
     */
    enum class ButtonState { Check, Done, Next }

    private val _feedbackState = MutableStateFlow<FeedbackState>(FeedbackState.None)
    val feedbackState: StateFlow<FeedbackState> = _feedbackState

    private val _buttonState = MutableStateFlow(ButtonState.Check)
    val buttonState: StateFlow<ButtonState> = _buttonState

    /**
     * Becomes true once checkAnswer grades and false again when the session moves to another
     * question or round.
     */
    private val _isQuestionsLocked = MutableStateFlow(false)
    val isQuestionsLocked: StateFlow<Boolean> = _isQuestionsLocked

    // Shown when a review round starts with unresolved questions
    private val _showReviewInterstitial = MutableStateFlow(false)
    val showReviewInterstitial: StateFlow<Boolean> = _showReviewInterstitial

    private var currentTopicName: String? = null
    private var currentCategoryName: String? = null
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isSessionExpired = MutableStateFlow(false)
    val isSessionExpired: StateFlow<Boolean> = _isSessionExpired

    private val _networkError = MutableStateFlow<String?>(null)
    val networkError: StateFlow<String?> = _networkError

    // Set when loading the quiz fails
    private val _loadError = MutableStateFlow<String?>(null)
    val loadError: StateFlow<String?> = _loadError

    fun clearNetworkError() {
        _networkError.value = null
    }

    init {
        updateIsNextEnabled()
    }

    private var fetchJob: Job? = null
    /**
     * Only the first quiz in the result is used; on success the questions, parallel states and
     * phase fields are rebuilt, then overwritten by saved progress when it matches.
     */
    fun fetchQuizzesByTopicId(topicId: String) {
        // Cancel any in-flight fetch (e.g. the old topic when a new one's quiz loads quickly)
        // so a stale response can never overwrite this call's result
        val prevJob = fetchJob
        fetchJob = viewModelScope.launch {
            // The previous job is fully cancelled before any state is touched, so two fetches
            // never interleave their writes.
            prevJob?.cancelAndJoin()
            _isLoading.value = true
            _networkError.value = null
            _loadError.value = null
            try {
                when (val result = withContext(ioDispatcher) {
                    quizRepository.fetchQuizzesByTopicId(topicId)
                }) {
                    is Result.Success -> {
                        val quizzes = result.data
                        Log.i("SurveyViewModel", "Quizzes fetched: ${quizzes.size}")
                        if (quizzes.isNotEmpty()) {
                            val quiz = quizzes[0]
                            currentTopicName = quiz.topicName
                            currentCategoryName = quiz.categoryName
                            // Questions and the answers inside each question are shuffled on every
                            // load, so positions differ between sessions; savedProgressMatchesQuiz
                            // therefore compares by id.
                            _questions.value = quiz.questions.shuffled().map { question ->
                                question.copy(answers = question.answers.shuffled())
                            }
                        } else {
                            _questions.value = emptyList()
                        }
                        _topicId.value = topicId
                        questionStates.clear()
                        // questionStates must hold one entry per question, at the same indices,
                        // before any lookup by index.
                        repeat(_questions.value.size) { questionStates.add(SurveyQuestionState()) }
                        // Defaults are reset first so that restoreProgressFromServer, which
                        // suspends inside this same coroutine, can overwrite them; the screen data
                        // below is rebuilt only after restore, so it reflects any restored
                        // position.
                        resetPhaseState()
                        restoreProgressFromServer()
                        updateIsNextEnabled()
                        _surveyScreenData.value = createSurveyScreenData()
                    }

                    is Result.Error -> {
                        Log.e("SurveyViewModel", "Failed to fetch quizzes: ${result.message}")
                        // On 401 or 403 only the session-expired flag changes; the current
                        // questions and states are kept as they were.
                        if (result.httpCode == 401 || result.httpCode == 403) {
                            _isSessionExpired.value = true
                        } else {
                            _loadError.value = result.message
                            _questions.value = emptyList()
                            questionStates.clear()
                            _surveyScreenData.value = createSurveyScreenData()
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Propagate cancellation
                throw e
            } catch (e: Exception) {
                // Any other failure clears the quiz in the same way as a non-auth Result.Error,
                // with a message built from the exception.
                Log.e("SurveyViewModel", "Failed to fetch quizzes", e)
                _loadError.value = e.toUserFriendlyMessage(appContext)
                _questions.value = emptyList()
                questionStates.clear()
                _surveyScreenData.value = createSurveyScreenData()
            } finally {
                // Runs on success, error and cancellation alike, so the loading flag cannot stay
                // set after this job ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * Leaves questionStates untouched; the caller rebuilds or restores them separately.
     */
    private fun resetPhaseState() {
        _phase.value = Phase.FIRST_PASS
        questionIndex = 0
        reviewQueue.clear()
        currentReviewQueueIndex = 0
        round = 1
        _feedbackState.value = FeedbackState.None
        _buttonState.value = ButtonState.Check
        _isQuestionsLocked.value = false
        _showReviewInterstitial.value = false
    }

    // ── Public API ────────────────────────────────────────────────────────────

    fun getCurrentQuestionState(): SurveyQuestionState {
        // When the index is out of range, it returns a new detached state, and changes made to
        // that state are not stored anywhere.
        val index = activeRealIndex()
        return if (questionStates.isEmpty() || index < 0 || index >= questionStates.size) {
            SurveyQuestionState()
        } else {
            questionStates[index]
        }
    }

    /**
     * In REVIEW, the position is mapped through reviewQueue. With queue [1, 4] and position 1 the
     * result is question 4. A position past the end falls back to the first queued index, and an
     * empty queue gives 0.
     */
    private fun activeRealIndex(): Int = when (_phase.value) {
        Phase.FIRST_PASS -> questionIndex
        Phase.REVIEW -> reviewQueue.getOrNull(currentReviewQueueIndex) ?: reviewQueue.firstOrNull() ?: 0
    }

    /**
     * Two-press flow: with Check it only grades, and the second press, now with Next, moves on and
     * restores the Check button and unlocked inputs.
     */
    fun onNextPressed() {
        if (_buttonState.value == ButtonState.Next) {
            when (_phase.value) {
                Phase.FIRST_PASS -> {
                    changeQuestion(questionIndex + 1)
                    // Saves after the index moves, so the stored progress points at the question
                    // the user is about to answer.
                    saveCurrentQuestionState()
                }
                Phase.REVIEW -> advanceReviewQueue()
            }
            _feedbackState.value = FeedbackState.None
            _buttonState.value = ButtonState.Check
            _isQuestionsLocked.value = false
        } else {
            checkAnswer()
        }
    }

    /**
     * The callback receives, in order: score, totalTime, the next topic id, the all-completed
     * flag, the restart topic id, the topic name and the category name, as passed in finalize.
     */
    fun onDonePressed(totalTime: String, onSurveyComplete: (Int, String, String?, Boolean, String?, String?, String?) -> Unit) {
        if (_buttonState.value == ButtonState.Done) {
            when (_phase.value) {
                Phase.FIRST_PASS -> {
                    // markAnswerResult returns early for a question already resolved, so this
                    // repeat after checkAnswer cannot change its round.
                    markAnswerResult(activeRealIndex())
                    val failed = buildReviewQueue()
                    if (failed.isEmpty()) {
                        // Returns before the button reset, so Done stays shown while finalize
                        // runs.
                        finalize(totalTime, onSurveyComplete)
                        return
                    } else {
                        reviewQueue = failed.toMutableList()
                        currentReviewQueueIndex = 0
                        _phase.value = Phase.REVIEW
                        round = 2
                        // Saved after the phase and round change, so a reload resumes in REVIEW at
                        // round 2.
                        saveCurrentQuestionState()
                        // Show interstitial asking user if they want to review
                        _showReviewInterstitial.value = true
                    }
                    _feedbackState.value = FeedbackState.None
                    _buttonState.value = ButtonState.Check
                    _isQuestionsLocked.value = false
                }
                Phase.REVIEW -> {
                    markAnswerResult(activeRealIndex())
                    // With goToFinalize set, finalize runs only if the rebuilt queue is empty;
                    // otherwise a new review round opens.
                    advanceReviewQueue(goToFinalize = true, totalTime = totalTime, onSurveyComplete = onSurveyComplete)
                }
            }
        } else {
            checkAnswer()
        }
    }

    /**
     * Screen data is rebuilt for the first review question only here, after the user confirms the
     * interstitial.
     */
    fun onReviewInterstitialConfirmed() {
        _showReviewInterstitial.value = false
        updateScreenForReview()
    }

    /**
     * Changes the stored state in place; only isNextEnabled is re-emitted, not surveyScreenData.
     */
    fun onOptionSelected(answer: Answer) {
        val state = questionStates.getOrNull(activeRealIndex()) ?: return
        state.selectedAnswer = answer
        updateIsNextEnabled()
    }

    /**
     * Adding the same answer twice leaves a duplicate in the list, but grading compares sets, so
     * duplicates do not change the result.
     */
    fun onMultipleChoiceOptionSelected(selected: Boolean, answer: Answer) {
        val state = questionStates.getOrNull(activeRealIndex()) ?: return
        if (selected) {
            state.selectedMultipleAnswers.add(answer)
        } else {
            state.selectedMultipleAnswers.remove(answer)
        }
        updateIsNextEnabled()
    }

    /**
     * Numbers are 1-based positions in this session's shuffled order: queue [0, 3] lists questions
     * 1 and 4.
     */
    fun getFailedQuestionsDetails(): List<FailedQuestionItem> =
        reviewQueue.mapNotNull { realIndex ->
            _questions.value.getOrNull(realIndex)?.let { q ->
                FailedQuestionItem(realIndex + 1, q)
            }
        }

    // ── Private helpers ───────────────────────────────────────────────────────

    private fun buildReviewQueue(): List<Int> =
        _questions.value.indices.filter { i -> !questionStates[i].resolved }

    /**
     * Moves to the next queued question. When the queue runs out, round goes up and the queue is
     * rebuilt from all unresolved questions. Example: queue [2, 5] at position 1 moves to position
     * 2, which is at least the size of 2, so round goes from 2 to 3 and the queue is rebuilt.
     */
    private fun advanceReviewQueue(
        goToFinalize: Boolean = false,
        totalTime: String = "",
        onSurveyComplete: ((Int, String, String?, Boolean, String?, String?, String?) -> Unit)? = null
    ) {
        currentReviewQueueIndex++
        if (currentReviewQueueIndex >= reviewQueue.size) {
            // Incremented before the rebuild, so questions resolved in the next round score half
            // as much as in this one.
            round++
            val stillFailed = buildReviewQueue().toMutableList()
            reviewQueue = stillFailed
            currentReviewQueueIndex = 0
            if (stillFailed.isEmpty()) {
                if (goToFinalize && onSurveyComplete != null) {
                    // Called from onNextPressed without a callback, an empty queue finalizes
                    // nothing here.
                    finalize(totalTime, onSurveyComplete)
                }
            } else {
                // Show interstitial for next review round
                saveCurrentQuestionState()
                // The screen data is not rebuilt here; onReviewInterstitialConfirmed does that.
                _showReviewInterstitial.value = true
            }
        } else {
            // The screen is rebuilt before saving, and both run after the position change.
            updateScreenForReview()
            saveCurrentQuestionState()
        }
    }

    private fun updateScreenForReview() {
        _feedbackState.value = FeedbackState.None
        _buttonState.value = ButtonState.Check
        updateIsNextEnabled()
        _surveyScreenData.value = createSurveyScreenData()
        _isQuestionsLocked.value = false
    }

    /**
     * A resolved question is never regraded, so resolvedOnRound keeps the first round in which it
     * was answered right. Question types other than the two choice types are never resolved.
     */
    private fun markAnswerResult(realIndex: Int) {
        val question = _questions.value.getOrNull(realIndex) ?: return
        val state = questionStates.getOrNull(realIndex) ?: return
        if (state.resolved) return
        val isCorrect = when (question.type) {
            QuestionType.SINGLE_CHOICE.type ->
                state.selectedAnswer?.isCorrect == true

            // Needs exact set equality: correct {A, C} with selection {A} stays unresolved, and so
            // does {A, B, C}.
            QuestionType.MULTIPLE_CHOICE.type -> {
                val correct = question.answers.filter { it.isCorrect }.toSet()
                state.selectedMultipleAnswers.toSet() == correct
            }

            else -> false
        }
        if (isCorrect) {
            state.resolved = true
            state.resolvedOnRound = round
        }
    }

    /**
     * No bounds check is made; callers only reach this through Next, which checkAnswer sets only
     * when the question is not the last.
     */
    private fun changeQuestion(newQuestionIndex: Int) {
        questionIndex = newQuestionIndex
        updateIsNextEnabled()
        _surveyScreenData.value = createSurveyScreenData()
        _isQuestionsLocked.value = false
    }

    /**
     * Enabled once a choice is made: for multiple choice at least one answer must be selected, for
     * single choice one answer must be set, and any other type stays disabled.
     */
    private fun updateIsNextEnabled() {
        val index = activeRealIndex()
        val state = questionStates.getOrNull(index)
        _isNextEnabled.value = when {
            // Guards the lookup below, since activeRealIndex can fall back to 0 on an empty quiz.
            state == null || index >= _questions.value.size -> false
            _questions.value[index].type == QuestionType.MULTIPLE_CHOICE.type ->
                state.selectedMultipleAnswers.isNotEmpty()
            _questions.value[index].type == QuestionType.SINGLE_CHOICE.type ->
                state.selectedAnswer != null
            else -> false
        }
    }

    /**
     * In REVIEW, the index and count are the position in reviewQueue and its size, not the quiz
     * size. Example: with 3 queued questions at position 2, shouldShowDoneButton is true.
     */
    private fun createSurveyScreenData(): SurveyScreenData {
        val totalCount = _questions.value.size
        if (totalCount == 0) return SurveyScreenData(
            questionIndex = 0,
            questionCount = 0,
            isNextEnabled = false,
            shouldShowDoneButton = false,
            surveyQuestion = null
        )
        val displayIndex = when (_phase.value) {
            Phase.FIRST_PASS -> questionIndex
            Phase.REVIEW -> currentReviewQueueIndex
        }
        return SurveyScreenData(
            questionIndex = displayIndex,
            questionCount = if (_phase.value == Phase.REVIEW) reviewQueue.size else totalCount,
            isNextEnabled = false,
            shouldShowDoneButton = displayIndex == (if (_phase.value == Phase.REVIEW) reviewQueue.size else totalCount) - 1,
            surveyQuestion = _questions.value.getOrNull(activeRealIndex())
        )
    }

    /**
     * Returns with no change when there is no user id, no stored topic, or a null or JsonNull
     * state.
     */
    private suspend fun restoreProgressFromServer() {
        val userId = resolveUserId()
        if (userId.isEmpty()) return
        val topicId = _topicId.value

        val userTopic = withContext(ioDispatcher) {
            quizRepository.fetchTopicsByUserIdAndTopicId(userId, topicId)
        } ?: return

        val state = userTopic.state ?: return
        if (state is JsonNull) return

        try {
            val jsonObj = state.jsonObject
            // A stored "score" key marks a finished session, so its progress is ignored.
            if (jsonObj.containsKey("score")) {
                // Previous session finished; start fresh
                Log.i("SurveyViewModel", "Previous session finished. Starting fresh.")
            } else if (jsonObj.containsKey("phase")) {
                // QuizProgressState uses flat List<Question> / List<SurveyQuestionState>;
                // restoreFromProgress() reads directly from these fields.
                restoreFromProgress(QuizRepository.json.decodeFromJsonElement(QuizProgressState.serializer(), state))
            } else {
                // A JsonElement that is not an object makes jsonObject throw; the catch below logs
                // it and keeps the fresh state.
                Log.i("SurveyViewModel", "No valid progress found.")
            }
        } catch (e: Exception) {
            Log.e("SurveyViewModel", "Error restoring state: ${e.message}")
        }
    }

    // The saved progress is only valid for the quiz it was saved against: same number of
    // questions and the same question ids with the same answers. Question and answer order is
    // shuffled on load, so ids and answer sets are compared instead of positions.
    private fun savedProgressMatchesQuiz(progress: QuizProgressState): Boolean {
        val currentQuestions = _questions.value
        if (progress.questions.size != currentQuestions.size) return false
        if (progress.questions.size != progress.questionStates.size) return false
        // With duplicate ids, associateBy keeps the last question, so matching uses that one.
        val currentById = currentQuestions.associateBy { it.id }
        return progress.questions.all { saved ->
            val current = currentById[saved.id]
            // Answers are compared as sets using Answer equality, so shuffled order does not
            // matter.
            current != null && current.answers.toSet() == saved.answers.toSet()
        }
    }

    /**
     * Adopts the saved question list itself, so the saved shuffle order returns and the saved
     * states line up with it by position.
     */
    private fun restoreFromProgress(progress: QuizProgressState) {
        if (!savedProgressMatchesQuiz(progress)) {
            Log.w("SurveyViewModel", "Saved progress does not match current quiz; starting fresh.")
            return
        }
        // valueOf throws on an unknown name before any field is written; restoreProgressFromServer
        // catches it and the fresh state stays.
        _phase.value = Phase.valueOf(progress.phase)
        round = progress.round
        reviewQueue = progress.reviewQueue.toMutableList()
        _questions.value = progress.questions
        questionStates.clear()
        questionStates.addAll(progress.questionStates)
        when (_phase.value) {
            Phase.FIRST_PASS -> questionIndex = progress.currentQuestionIndex
            Phase.REVIEW -> {
                currentReviewQueueIndex = progress.currentQuestionIndex
                // currentQuestionIndex stores the queue position in REVIEW, mirroring
                // getCurrentQuizStateJson.
                questionIndex = 0
            }
        }
        // Screen data is not rebuilt here; fetchQuizzesByTopicId does that after restore returns.
        updateIsNextEnabled()
    }

    /**
     * Records the result before choosing feedback, so resolution happens even if the UI ignores
     * the feedback. Only the button is switched, to Next or Done; no navigation happens here.
     */
    fun checkAnswer() {
        val index = activeRealIndex()
        val question = _questions.value.getOrNull(index) ?: return
        val state = questionStates.getOrNull(index) ?: return
        _feedbackState.value = FeedbackState.None
        markAnswerResult(index)
        val feedback = when (question.type) {
            QuestionType.SINGLE_CHOICE.type -> {
                if (state.selectedAnswer?.isCorrect == true) {
                    soundPlayer.playCorrectSound(); FeedbackState.Correct
                } else {
                    soundPlayer.playIncorrectSound(); FeedbackState.Incorrect
                }
            }
            QuestionType.MULTIPLE_CHOICE.type -> {
                val correct = question.answers.filter { it.isCorrect }.toSet()
                val selected = state.selectedMultipleAnswers.toSet()
                when {
                    selected == correct -> {
                        soundPlayer.playCorrectSound(); FeedbackState.Correct
                    }
                    // Partial means some correct answer was picked but the sets differ; this
                    // includes all correct answers plus a wrong one.
                    selected.any { it.isCorrect } -> {
                        soundPlayer.playIncorrectSound(); FeedbackState.Partial
                    }
                    else -> {
                        soundPlayer.playIncorrectSound(); FeedbackState.Incorrect
                    }
                }
            }
            else -> FeedbackState.None
        }
        _feedbackState.value = feedback
        _isQuestionsLocked.value = true
        // The last question of the first pass, or the last position in the review queue, gets
        // Done; every other question gets Next.
        val isLast = when (_phase.value) {
            Phase.FIRST_PASS -> questionIndex == _questions.value.lastIndex
            Phase.REVIEW -> currentReviewQueueIndex == reviewQueue.lastIndex
        }
        // This button value decides what the next press of the Next or Done handlers does.
        _buttonState.value = if (isLast) ButtonState.Done else ButtonState.Next
    }

    // ----------------------------------------------------------------------
    // SCORE CALCULATION
    // Each question is worth: 100 / originalQuestionCount
    // Points earned scale by round: round 1 = full, round 2 = half, round 3 = quarter ...
    // ----------------------------------------------------------------------
    fun calculateScore(): Int {
        // Example: 4 questions give 25 points each. Resolved in rounds 1, 1, 2 and 3, they add 25
        // + 25 + 12.5 + 6.25 = 68.75, which floors to 68.
        val n = _questions.value.size
        if (n == 0) return 0
        val pointsPerQuestion = 100.0 / n
        var total = 0.0
        questionStates.forEach { state ->
            if (state.resolved && state.resolvedOnRound > 0) {
                // 0.5 raised to (round − 1) gives round 1 full points, round 2 half and round 3 a
                // quarter.
                total += pointsPerQuestion * 0.5.pow(state.resolvedOnRound - 1)
            }
            // Unresolved questions contribute 0 (they stayed wrong all rounds)
        }
        // Floor rounds down, so a perfect score of 100.0 stays 100, while fractions lost to later
        // rounds are dropped.
        return floor(total).toInt()
    }

    /**
     * The JSON is built before launch, so later state changes do not alter what this call sends.
     * Without a user id nothing is saved.
     */
    fun saveCurrentQuestionState() {
        val userId = resolveUserId()
        if (userId.isEmpty()) {
            return
        }
        val topicId = _topicId.value
        val stateJson = getCurrentQuizStateJson()
        viewModelScope.launch {
            try {
                quizRepository.saveQuizState(userId, topicId, stateJson)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("SurveyViewModel", "Failed to save current question state", e)
                // HTTP 401 is detected only from the exception message text; other failures
                // surface as a network error.
                if (e is IOException && e.message?.contains("HTTP 401") == true) {
                    _isSessionExpired.value = true
                } else {
                    _networkError.value = e.toUserFriendlyMessage(appContext)
                }
            }
        }
    }

    // Falls back to the id resolved by QuizRepository when UserRepository has none.
    private fun resolveUserId(): String =
        UserRepository.getUserId().ifEmpty { QuizRepository.resolveUserId(appContext) }

    /**
     * The callback runs only after the score save succeeds; on failure the user stays on the quiz
     * with an error or session-expired flag.
     */
    private fun finalize(totalTime: String, onSurveyComplete: (Int, String, String?, Boolean, String?, String?, String?) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            val userId = resolveUserId()
            if (userId.isEmpty()) {
                Log.e("SurveyViewModel", "Cannot finalize quiz: no user id")
                _isLoading.value = false
                return@launch
            }
            val topicId = _topicId.value
            // Score and state are read when the coroutine starts, after the caller's last
            // markAnswerResult.
            val score = calculateScore()
            val finalState = getCurrentQuizStateJson()
            try {
                val result = quizRepository.saveQuizStateAndScore(
                    userId,
                    topicId,
                    totalTime,
                    score,
                    finalState
                )
                Log.d("SurveyViewModel", "Finalize success: allCompleted=${result.relockAllCompleted}, next=${result.relockNextTopicId}")
                onSurveyComplete(
                    score,
                    totalTime,
                    result.relockNextTopicId,
                    result.relockAllCompleted,
                    result.relockRestartTopicId,
                    currentTopicName,
                    currentCategoryName
                )
            } catch (e: CancellationException) {
                // Reset loading state before re-throwing.
                _isLoading.value = false
                throw e
            } catch (e: Exception) {
                Log.e("SurveyViewModel", "Failed to save quiz score", e)
                // On 401 the network error is not set, only the session-expired flag.
                if (e is IOException && e.message?.contains("HTTP 401") == true) {
                    _isSessionExpired.value = true
                    _isLoading.value = false
                    return@launch
                }
                _isLoading.value = false
                _networkError.value = e.toUserFriendlyMessage(appContext)
            }
        }
    }

    /**
     * Encodes immediately, so the passed reviewQueue and questionStates are captured as they are
     * at this moment. currentQuestionIndex holds questionIndex or the review position, according
     * to phase, which is how restoreFromProgress reads it back.
     */
    private fun getCurrentQuizStateJson(): JsonElement {
        // QuizProgressState stores flat List<Question> and List<SurveyQuestionState> directly.
        return QuizRepository.json.encodeToJsonElement(
            QuizProgressState.serializer(),
            QuizProgressState(
                phase = _phase.value.name,
                currentQuestionIndex = if (_phase.value == Phase.FIRST_PASS) {
                    questionIndex
                } else {
                    currentReviewQueueIndex
                },
                reviewQueue = reviewQueue,
                round = round,
                questions = _questions.value,
                questionStates = questionStates
            )
        )
    }

    /**
     * The sound player is released when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        soundPlayer.release()
    }
}
