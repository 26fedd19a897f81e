/*
 * Renders a multiple-choice question as one checkbox row per possible answer, inside a shared
 * question wrapper that shows the multiple-choice directions. The caller owns the selection: each
 * row is told whether its answer is in selectedAnswers, and a tap reports the toggled value back
 * through onOptionSelected so the caller can update its list. Once questions are locked, rows stop
 * accepting taps and switch into reveal mode, passing each answer's correctness to the colour
 * helpers.
 */
package com.lanlera.compose.quiz.overlay.question

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.Lumio3DContainer
import com.lanlera.compose.quiz.quiz.Answer
import com.lanlera.compose.quiz.theme.lumioOnBrandSurface

/**
 * The actual question content for multiple choice questions
 */
@Composable
internal fun MultipleChoiceQuestion(
    title: String,
    possibleAnswers: List<Answer>,
    selectedAnswers: List<Answer>,
    onOptionSelected: (isSelected: Boolean, answer: Answer) -> Unit,
    isQuestionsLocked: Boolean,
    modifier: Modifier = Modifier,
) {
    QuestionWrapper(
        title = title,
        modifier = modifier,
        directions = stringResource(R.string.question_direction_multiple_choice)
    ) {
        // Rows follow the order of possibleAnswers, and selection is found with contains, so it
        // depends on Answer equality; an empty list leaves the wrapper with no rows.
        possibleAnswers.forEach { answer ->
            val selected = selectedAnswers.contains(answer)

            CheckboxRow(
                text = answer.description,
                selected = selected,
                onOptionSelected = {
                    if (!isQuestionsLocked) {
                        // Sends the requested new state, so tapping a selected row reports false
                        // for that answer; this composable never changes selectedAnswers itself.
                        onOptionSelected(!selected, answer)
                    }
                },
                isEnabled = !isQuestionsLocked,
                isCorrect = answer.isCorrect,
                showAnswer = isQuestionsLocked,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        }
    }
}


/**
 * Draws one answer option as a tappable 3D container whose fill, border, lip and text colours all
 * come from selected, isCorrect and showAnswer, so the same row serves both answering and reveal.
 */
@Composable
internal fun CheckboxRow(
    text: String,
    selected: Boolean,
    onOptionSelected: () -> Unit,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
    isCorrect: Boolean = false,
    showAnswer: Boolean = false
) {
    val color = getSelectionColor(selected, isCorrect, showAnswer)
    val borderColor = getSelectionBorderColor(selected, isCorrect, showAnswer)

    val toggleState = if (selected) ToggleableState.On else ToggleableState.Off
    // Exposes On/Off toggle state to accessibility services, alongside the Checkbox role set on
    // the container, and is chained onto the caller's modifier so its padding is kept.
    val interactionModifier = modifier.semantics {
        this.toggleableState = toggleState
    }

    Lumio3DContainer(
        onClick = { 
            if (isEnabled) {
                onOptionSelected()
            }
        },
        modifier = interactionModifier,
        enabled = isEnabled,
        role = Role.Checkbox,
        containerColor = color,
        borderColor = borderColor,
        borderWidth = 2.dp,
        bottomLipColor = borderColor,
        shape = MaterialTheme.shapes.medium,
        depth = 4.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight takes all width left after the checkbox, keeping the checkbox at the
            // row's end for any text length.
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = getSelectionTextColor(selected, isCorrect, showAnswer),
                style = MaterialTheme.typography.bodyLarge
            )

            Box(contentAlignment = Alignment.TopStart) {
                // A null onCheckedChange makes the checkbox display-only, so taps are handled by
                // the container; enabled stays true so locked rows keep these colours instead of
                // disabled ones.
                Checkbox(
                    checked = selected,
                    onCheckedChange = null, // Controlled by parent clickable
                    enabled = true,
                    colors = CheckboxDefaults.colors(
                        checkedColor = borderColor,
                        uncheckedColor = MaterialTheme.colorScheme.outline,
                        checkmarkColor = lumioOnBrandSurface
                    )
                )
            }
        }
    }
}
