/*
 * Runs one quiz survey session: it picks the topic (either the given id, or one fetched from the
 * backend relock lookup), asks the view model to load that topic's questions, and draws a loading,
 * error or animated question screen. The topic-resolution effect sets resolvedTopicId, which
 * drives the timer effect that restores the elapsed time saved in shared preferences for that
 * topic. updateTime writes the running total back before the user leaves through close, done or
 * the review intermission. The view model's flows drive the rendering, and the selection lists
 * here are refilled from it each time the question changes.
 */
package com.lanlera.compose.quiz.overlay

import android.content.Context
import android.util.Log
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LoadingScreen
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.quiz.Answer
import com.lanlera.compose.quiz.quiz.QuizRepository
import com.lanlera.compose.quiz.quiz.RelockResult
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import java.util.Locale

/**
 * Milliseconds, shared by the slide-in and slide-out tweens so both halves of a transition finish
 * together.
 */
private const val CONTENT_ANIMATION_DURATION = 300

@Composable
fun SurveyQuestionsRoute(
    context: Context,
    topicId: String,
    resolveTopicFromBackend: Boolean,
    viewModel: SurveyViewModel,
    onShowLogin: () -> Unit,
    onShowResults: (
        score: Int,
        time: String,
        nextTopicId: String?,
        allCompleted: Boolean,
        restartTopicId: String?,
        topicName: String?,
        categoryName: String?
    ) -> Unit,
    onShowReviewIntermission: () -> Unit,
    onRelockUnavailable: () -> Unit = {},
    onAuthFailure: () -> Unit = {}
) {
    // Wall-clock start shifted back by any saved elapsed time, so now minus startTime is the total
    // including earlier visits; null until a topic id is known.
    val startTime = remember {
        mutableStateOf<Long?>(null)
    }
    val totalTime = remember { mutableLongStateOf(0L) }
    val resolvedTopicId = remember { mutableStateOf<String?>(null) }
    val relockUnavailable = remember { mutableStateOf(false) }
    val relockError = remember { mutableStateOf<String?>(null) }
    // A resolved id wins; in backend mode this stays null until the relock lookup succeeds, so no
    // timer starts against the passed-in topicId.
    val activeTopicId = resolvedTopicId.value ?: if (resolveTopicFromBackend) null else topicId

    // Restarts the clock whenever the active topic changes, e.g. saved 90000 ms at now 1,000,000
    // gives startTime 910,000, so the display continues from 1:30.
    LaunchedEffect(activeTopicId) {
        val id = activeTopicId ?: return@LaunchedEffect
        val saved = getSavedElapsedTime(context, id)
        totalTime.longValue = saved
        startTime.value = System.currentTimeMillis() - totalTime.longValue
    }

    // Re-created when startTime changes so the lambda reads the current start; without a start it
    // records 0, and it falls back to the passed topicId when none is resolved, skipping the save
    // for a blank id.
    val updateTime = remember(context, activeTopicId, startTime.value) {
        {
            val id = activeTopicId ?: topicId
            startTime.value?.let { time ->
                totalTime.longValue = System.currentTimeMillis() - time
            } ?: run {
                totalTime.longValue = 0
            }
            if (id.isNotBlank()) {
                saveElapsedTime(context, id, totalTime.longValue)
            }
        }
    }
    val surveyScreenData by viewModel.surveyScreenData.collectAsState()
    val isNextEnabled by viewModel.isNextEnabled.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val loadError by viewModel.loadError.collectAsState()
    // A key of the topic-resolution effect below; incrementing it reruns the backend lookup on
    // retry.
    val reloadTrigger = remember { mutableIntStateOf(0) }
    val feedbackState by viewModel.feedbackState.collectAsState()
    val buttonState by viewModel.buttonState.collectAsState()
    val isQuestionsLocked by viewModel.isQuestionsLocked.collectAsState()
    val showReviewInterstitial by viewModel.showReviewInterstitial.collectAsState()
    val isSessionExpired by viewModel.isSessionExpired.collectAsState()

    // Local copies of the current question's selections, handed to SurveyContent and refilled from
    // the view model when the question changes.
    val currentSelectedAnswers =
        remember { mutableStateListOf<Answer>() }
    val currentSelectedAnswer =
        remember { mutableStateOf<Answer?>(null) }

    val snackbarHostState = remember { SnackbarHostState() }
    val networkError by viewModel.networkError.collectAsState()

    // Clearing the error after the snackbar resets the key to null, so the same message arriving
    // again still shows.
    LaunchedEffect(networkError) {
        val msg = networkError ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(msg)
        viewModel.clearNetworkError()
    }

    // Handle Session Expiration
    LaunchedEffect(isSessionExpired) {
        if (isSessionExpired) {
            onAuthFailure()
        }
    }

    // Handle Review Interstitial
    LaunchedEffect(showReviewInterstitial) {
        // Saves elapsed time before the intermission so the clock resumes from the same point
        // afterwards.
        if (showReviewInterstitial) {
            updateTime()
            onShowReviewIntermission()
        }
    }

    // Runs on first composition, when the topic inputs change, and on each retry bump of
    // reloadTrigger.
    LaunchedEffect(resolveTopicFromBackend, topicId, reloadTrigger.intValue) {
        // Called before any repository lookup in both branches.
        QuizRepository.ensureInitialized(context)

        // Direct mode uses the given id and never calls the backend lookup.
        if (!resolveTopicFromBackend) {
            resolvedTopicId.value = topicId
            viewModel.fetchQuizzesByTopicId(topicId)
            return@LaunchedEffect
        }

        // Clearing the error first makes showLoading true again while the retried lookup runs.
        relockError.value = null
        when (val result = QuizRepository.fetchRelockCurrentTopic(context)) {
            is RelockResult.Success -> {
                relockError.value = null
                resolvedTopicId.value = result.topicId
                viewModel.fetchQuizzesByTopicId(result.topicId)
            }
            is RelockResult.NoTopics -> {
                // No redirect here; the effect keyed on this flag below makes the callback.
                relockUnavailable.value = true
            }
            is RelockResult.AuthFailure -> {
                Log.w("SurveyQuestionsRoute", "Relock fetch auth failure: $result")
                onAuthFailure()
            }
            is RelockResult.TransientFailure -> {
                Log.w(
                    "SurveyQuestionsRoute",
                    "Relock fetch transient failure (fail-closed), keeping overlay active: $result"
                )
                // Uses the exception's friendly message when the cause is an Exception, otherwise
                // a generic network string; a non-null value ends loading and shows the retry
                // screen.
                relockError.value = (result.cause as? Exception)?.let { e ->
                    e.toUserFriendlyMessage(context)
                } ?: context.getString(R.string.error_network_connection)
            }
        }
    }

    // Fires the callback once when the flag turns true; the route then draws nothing.
    LaunchedEffect(relockUnavailable.value) {
        if (relockUnavailable.value) {
            onRelockUnavailable()
        }
    }

    // Formats as m:ss with Locale.US digits; 125000 ms becomes 125 s, giving "2:05". Minutes are
    // not capped, so 3700 s shows "61:40".
    val time = remember {
        derivedStateOf {
            val seconds = (totalTime.longValue / 1000).toInt()
            val minutes = seconds / 60
            val secs = seconds % 60
            String.format(Locale.US, "%d:%02d", minutes, secs)
        }
    }

    // Keyed on index and question so moving back restores the answers already chosen for that
    // question.
    LaunchedEffect(
        surveyScreenData.questionIndex,
        surveyScreenData.surveyQuestion
    ) {
        val state = viewModel.getCurrentQuestionState()
        currentSelectedAnswers.clear()
        currentSelectedAnswers.addAll(state.selectedMultipleAnswers)
        currentSelectedAnswer.value = state.selectedAnswer
    }

    // A view-model load error takes precedence over a relock error.
    val effectiveError = loadError ?: relockError.value
    // Also loading while the backend lookup is pending: no topic yet, not marked unavailable and
    // no relock error.
    val showLoading = isLoading ||
        (resolveTopicFromBackend && activeTopicId == null && !relockUnavailable.value && relockError.value == null)

    // Nothing is drawn once no topic is available.
    if (relockUnavailable.value) return

    // The Next button is disabled while loading; close and done persist elapsed time before
    // acting, and on completion the topic's saved time is reset to 0 so a later attempt starts at
    // 0:00.
    SurveyQuestionsScreen(
        surveyScreenData = surveyScreenData,
        isNextEnabled = isNextEnabled && !showLoading,
        feedbackState = feedbackState,
        buttonState = buttonState,
        snackbarHostState = snackbarHostState,
        onClosePressed = {
            updateTime()
            onShowLogin()
        },
        onNextPressed = {
            viewModel.onNextPressed()
        },
        onDonePressed = {
            updateTime()
            viewModel.onDonePressed(
                totalTime = time.value,
                onSurveyComplete = { score, time, nextTopicId, allCompleted, restartTopicId, topicName, categoryName ->
                    saveElapsedTime(context, activeTopicId ?: topicId, 0L)
                    onShowResults(
                        score,
                        time,
                        nextTopicId,
                        allCompleted,
                        restartTopicId,
                        topicName,
                        categoryName
                    )
                }
            )
        }
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)

        when {
            showLoading -> {
                Box(
                    modifier = contentModifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    LoadingScreen()
                }
            }
            // The error screen shows only when no question is loaded; an error arriving after
            // content is loaded leaves the questions on screen.
            effectiveError != null && surveyScreenData.surveyQuestion == null -> {
                SurveyErrorState(
                    message = effectiveError,
                    onRetry = {
                        // Without a resolved topic the backend lookup has to run again
                        if (activeTopicId == null) {
                            // With no resolved topic a plain refetch has no id to use, so the
                            // lookup effect is rerun instead.
                            reloadTrigger.intValue = reloadTrigger.intValue + 1
                        } else {
                            viewModel.fetchQuizzesByTopicId(activeTopicId)
                        }
                    },
                    modifier = contentModifier
                )
            }
            else -> {
                // Animates on every change of screen data, with the slide direction taken from
                // comparing question indices.
                AnimatedContent(
                    targetState = surveyScreenData,
                    transitionSpec = {
                        val direction = getTransitionDirection(
                            initialState.questionIndex,
                            targetState.questionIndex
                        )
                        slideIntoContainer(
                            towards = direction,
                            animationSpec = tween(CONTENT_ANIMATION_DURATION)
                        ) togetherWith slideOutOfContainer(
                            towards = direction,
                            animationSpec = tween(CONTENT_ANIMATION_DURATION)
                        )
                    },
                    label = "surveyScreenDataAnimation"
                ) { screenData ->
                    SurveyContent(
                        modifier = contentModifier,
                        screenData = screenData,
                        viewModel = viewModel,
                        currentSelectedMultipleAnswers = currentSelectedAnswers,
                        currentSelectedAnswer = currentSelectedAnswer,
                        isLocked = isQuestionsLocked
                    )
                }
            }
        }
    }
}

/**
 * Left when moving to a higher index, Right otherwise, including equal indices, e.g. 3 to 3 slides
 * right.
 */
private fun getTransitionDirection(
    initialIndex: Int,
    targetIndex: Int
): AnimatedContentTransitionScope.SlideDirection {
    return if (targetIndex > initialIndex) {
        AnimatedContentTransitionScope.SlideDirection.Left
    } else {
        AnimatedContentTransitionScope.SlideDirection.Right
    }
}

/**
 * Writes to the same preferences file and key pattern that getSavedElapsedTime reads; apply
 * commits asynchronously.
 */
private fun saveElapsedTime(context: Context, topicId: String, elapsedTime: Long) {
    val prefs = context.getSharedPreferences("QuizPrefs", Context.MODE_PRIVATE)
    with(prefs.edit()) {
        putLong("elapsed_time_$topicId", elapsedTime)
        apply()
    }
}

/**
 * Full-size centred column with an error icon, the message and a Retry button that invokes
 * onRetry.
 */
@Composable
private fun SurveyErrorState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = Icons.Filled.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.error
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(24.dp))
        LumioButton(
            onClick = onRetry,
            containerColor = MaterialTheme.colorScheme.primary
        ) {
            Text("Retry")
        }
    }
}

/**
 * Returns 0 for a topic never saved or one reset after completion.
 */
private fun getSavedElapsedTime(context: Context, topicId: String): Long {
    val prefs = context.getSharedPreferences("QuizPrefs", Context.MODE_PRIVATE)
    return prefs.getLong("elapsed_time_$topicId", 0L) // Default 0L if not found
}
