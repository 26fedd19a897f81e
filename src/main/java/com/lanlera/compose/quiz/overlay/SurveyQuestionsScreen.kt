/*
 * Composables for a question-by-question quiz flow and its closing screen. SurveyQuestionsScreen
 * wraps caller-supplied question content in a Scaffold whose top bar shows animated progress and
 * whose bottom bar takes its colors, feedback message and button label from the view model's
 * FeedbackState and ButtonState. getFeedbackUiState turns a FeedbackState into that styling, and
 * SurveyBottomBar renders it. All data and callbacks come in as parameters; the only state kept
 * here is the progress animation and whatever rememberRandomMessage remembers.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.EncouragementBanner
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioProgressIndicator
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import com.lanlera.compose.quiz.theme.incorrectAnswer
import com.lanlera.compose.quiz.theme.incorrectAnswerContainer
import com.lanlera.compose.quiz.theme.warning
import com.lanlera.compose.quiz.theme.warningContainer
import com.lanlera.compose.quiz.util.rememberRandomMessage
import com.lanlera.compose.quiz.util.supportWideScreen

/**
 * Builds the screen for one question: the Scaffold passes its inner padding to content, which must
 * apply it to avoid drawing under the top and bottom bars. The close, next and done callbacks are
 * passed through unchanged to the bars.
 */
@Composable
fun SurveyQuestionsScreen(
    surveyScreenData: SurveyScreenData,
    isNextEnabled: Boolean,
    feedbackState: SurveyViewModel.FeedbackState,
    buttonState: SurveyViewModel.ButtonState,
    snackbarHostState: SnackbarHostState,
    onClosePressed: () -> Unit,
    onNextPressed: () -> Unit,
    onDonePressed: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) {
    // The progress fraction counts the current question as reached, because questionIndex starts
    // at zero. For example, index 2 of 5 gives 3 / 5 = 0.6. The last question gives 1.0.
    // animateFloatAsState moves smoothly from the old target to the new one whenever the index or
    // count changes.
    val animatedProgress by
        animateFloatAsState(
            targetValue =
                (surveyScreenData.questionIndex + 1).toFloat() /
                    surveyScreenData.questionCount,
            animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
            label = "quizProgress",
        )

    Surface(modifier = Modifier.supportWideScreen()) {
        // A Box is used so the banner declared after the Scaffold is drawn on top of it, aligned
        // to the top and pushed 72dp down past the top bar.
        Box(modifier = Modifier.fillMaxSize()) {
            Scaffold(
                topBar = {
                    SurveyTopAppBar(
                        questionIndex = surveyScreenData.questionIndex,
                        totalQuestions = surveyScreenData.questionCount,
                        progressProvider = { animatedProgress },
                        onClosePressed = onClosePressed
                    )
                },
                bottomBar = {
                    if (surveyScreenData.surveyQuestion != null) {
                        // Only appears while a question is loaded; with a null surveyQuestion, the
                        // Scaffold's bottom slot stays empty and no feedback or button is shown.
                        SurveyBottomBar(
                            shouldShowDoneButton = surveyScreenData.shouldShowDoneButton,
                            isNextButtonEnabled = isNextEnabled,
                            buttonState = buttonState,
                            feedbackState = feedbackState,
                            onNextPressed = onNextPressed,
                            onDonePressed = onDonePressed
                        )
                    }
                },
                snackbarHost = { LumioSnackbarHost(snackbarHostState) },
                content = content,
            )

            // Only shown on the first question
            EncouragementBanner(
                message = stringResource(R.string.lesson_start_message),
                show = surveyScreenData.questionIndex == 0 &&
                    surveyScreenData.surveyQuestion != null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 72.dp)
            )
        }
    }
}

/**
 * Closing screen with an empty content slot; its only interactive element is the outlined Done
 * button placed in the bottom bar.
 */
@Composable
fun SurveyResultScreen(onDonePressed: () -> Unit) {
    Surface(modifier = Modifier.supportWideScreen()) {
        Scaffold(
            bottomBar = {
                OutlinedButton(
                    onClick = onDonePressed,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 24.dp)
                ) {
                    Text(stringResource(R.string.done))
                }
            },
            content = { },
        )
    }
}

/**
 * Puts all three texts inside one lazy item, so they scroll together as a single block. The
 * caller's modifier goes to the LazyColumn, before fillMaxSize.
 */
@Composable
fun SurveyResult(title: String, subtitle: String, description: String, modifier: Modifier = Modifier) {
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item {
            Spacer(modifier = Modifier.height(48.dp))
            Text(
                text = title,
                style = MaterialTheme.typography.displaySmall,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(24.dp),
            )
            Text(
                text = description,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
        }
    }
}


/**
 * The opt-in is needed because Material3's TopAppBar is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SurveyTopAppBar(
    questionIndex: Int,
    totalQuestions: Int,
    progressProvider: () -> Float,
    onClosePressed: () -> Unit
) {
    TopAppBar(
        modifier = Modifier.padding(horizontal = 8.dp),
        title = {
            LumioProgressIndicator(
                progress = progressProvider,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp),
                height = 12.dp
            )
        },
        navigationIcon = {
            IconButton(
                onClick = onClosePressed,
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = MaterialTheme.colorScheme.primary
                )
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = "Back"
                )
            }
        },
        actions = {
            if (totalQuestions > 0) {
                // The counter is shown only when the count is positive. It passes a one-based
                // position into the topic_progress format string; for example, index 0 of 10 gives
                // the arguments 1 and 10.
                Text(
                    text = stringResource(
                        R.string.topic_progress,
                        questionIndex + 1,
                        totalQuestions
                    ),
                    style = MaterialTheme.typography.titleMedium.copy(fontSize = 18.sp),
                    modifier = Modifier.padding(start = 16.dp, end = 8.dp),
                    color = MaterialTheme.colorScheme.secondary
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background
        )
    )
}

@Composable
private fun getFeedbackUiState(state: SurveyViewModel.FeedbackState): FeedbackUiState {
    val messagesArray = when (state) {
        is SurveyViewModel.FeedbackState.Correct -> stringArrayResource(R.array.answer_correct_messages)
        is SurveyViewModel.FeedbackState.Incorrect -> stringArrayResource(R.array.answer_incorrect_messages)
        is SurveyViewModel.FeedbackState.Partial -> stringArrayResource(R.array.answer_close_messages)
        else -> null
    }
    // For states outside the three answer outcomes, messagesArray is null. Whatever is returned in
    // that case is discarded by the else branch below, which sets feedbackMessage to null.
    val randomMessage = rememberRandomMessage(messagesArray, state)

    return when (state) {
        is SurveyViewModel.FeedbackState.Correct -> FeedbackUiState(
            nextButtonColor = MaterialTheme.colorScheme.primary,
            bottomBarColor = MaterialTheme.colorScheme.primaryContainer,
            feedbackIcon = Icons.Filled.CheckCircle,
            feedbackMessage = randomMessage
        )
        is SurveyViewModel.FeedbackState.Incorrect -> FeedbackUiState(
            nextButtonColor = MaterialTheme.colorScheme.incorrectAnswer,
            bottomBarColor = MaterialTheme.colorScheme.incorrectAnswerContainer,
            feedbackIcon = null,
            feedbackMessage = randomMessage
        )
        is SurveyViewModel.FeedbackState.Partial -> FeedbackUiState(
            nextButtonColor = MaterialTheme.colorScheme.warning,
            bottomBarColor = MaterialTheme.colorScheme.warningContainer,
            feedbackIcon = Icons.Filled.ErrorOutline,
            feedbackMessage = randomMessage
        )
        else -> FeedbackUiState(
            nextButtonColor = MaterialTheme.colorScheme.primary,
            bottomBarColor = MaterialTheme.colorScheme.surface,
            feedbackIcon = null,
            feedbackMessage = null
        )
    }
}

@Composable
fun SurveyBottomBar(
    shouldShowDoneButton: Boolean,
    isNextButtonEnabled: Boolean,
    buttonState: SurveyViewModel.ButtonState,
    feedbackState: SurveyViewModel.FeedbackState,
    onNextPressed: () -> Unit,
    onDonePressed: () -> Unit
) {
    // Computed on every recomposition from the current feedbackState, so the bar's background,
    // button color and message change as soon as the state changes.
    val feedbackUiState = getFeedbackUiState(feedbackState)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = feedbackUiState.bottomBarColor,
        shadowElevation = 8.dp
    ) {
        // The insets padding sits inside the Surface. The colored background therefore reaches the
        // screen edges, while the message and button stay clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(
                    WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)
                )
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The whole message row and its 16dp gap appear only when a message exists. In the
            // neutral state, the bar holds just the button.
            feedbackUiState.feedbackMessage?.let { message ->
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Incorrect sets no icon, so only Correct and Partial show one. The icon
                    // reuses the button color as its tint.
                    feedbackUiState.feedbackIcon?.let { icon ->
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            tint = feedbackUiState.nextButtonColor
                        )
                    }
                    // The spacer is placed even when there is no icon. Because the row is
                    // centered, an Incorrect message ends up offset by these 8dp.
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = message,
                        color = feedbackUiState.nextButtonColor,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
            }

            // This when is used as an expression with no else, so it must cover every ButtonState
            // value; adding a value to ButtonState stops this from compiling until a label is
            // added here.
            val buttonText = when (buttonState) {
                SurveyViewModel.ButtonState.Check -> stringResource(R.string.check)
                SurveyViewModel.ButtonState.Done -> stringResource(R.string.done)
                SurveyViewModel.ButtonState.Next -> stringResource(R.string.next)
            }

            // Which callback runs depends only on shouldShowDoneButton, not on buttonState. As a
            // result, the label and the action can differ; for example, a Check label can still
            // trigger onDonePressed. The enabled flag comes from isNextButtonEnabled in every
            // state.
            LumioButton(
                onClick = if (shouldShowDoneButton) onDonePressed else onNextPressed,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = isNextButtonEnabled,
                containerColor = feedbackUiState.nextButtonColor
            ) {
                Text(
                    text = buttonText,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}
