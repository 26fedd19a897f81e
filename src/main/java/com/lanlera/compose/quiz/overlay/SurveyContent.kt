/*
 * Draws the current question with the multiple- or single-choice widget. The caller owns both
 * selection holders and passes them in. Each pick first writes to the holder and then tells the
 * view model, so the shown selection and the view model's state change in the same callback.
 * isLocked is passed through unchanged to whichever widget is drawn.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.lanlera.compose.quiz.overlay.question.MultipleChoiceQuestion
import com.lanlera.compose.quiz.overlay.question.SingleChoiceQuestion
import com.lanlera.compose.quiz.quiz.Answer

/**
 * The question of [screenData] as a single- or multiple-choice list. A pick updates the selection
 * shown here and the view model's state for the question.
 */
@Composable
fun SurveyContent(
    modifier: Modifier,
    screenData: SurveyScreenData,
    viewModel: SurveyViewModel,
    currentSelectedMultipleAnswers: SnapshotStateList<Answer>,
    currentSelectedAnswer: MutableState<Answer?>,
    isLocked: Boolean
) {
    // When screenData has no question, nothing is drawn at all.
    val question = screenData.surveyQuestion ?: return
    // The backend's type string is compared with the enum's value rather than parsed into the
    // enum. Any value other than MULTIPLE_CHOICE, including an unknown one, renders as single
    // choice.
    when (question.type) {
        QuestionType.MULTIPLE_CHOICE.type -> MultipleChoiceQuestion(
            title = question.description,
            possibleAnswers = question.answers,
            selectedAnswers = currentSelectedMultipleAnswers,
            onOptionSelected = { selected, answer ->
                if (selected) currentSelectedMultipleAnswers.add(answer) else currentSelectedMultipleAnswers.remove(answer)
                viewModel.onMultipleChoiceOptionSelected(selected, answer)
            },
            isQuestionsLocked = isLocked,
            modifier = modifier
        )
        else -> SingleChoiceQuestion(
            title = question.description,
            possibleAnswers = question.answers,
            answer = currentSelectedAnswer.value,
            onOptionSelected = { answer ->
                currentSelectedAnswer.value = answer
                viewModel.onOptionSelected(answer)
            },
            isQuestionsLocked = isLocked,
            modifier = modifier
        )
    }
}
