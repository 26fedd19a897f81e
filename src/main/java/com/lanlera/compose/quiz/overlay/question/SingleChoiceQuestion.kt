/*
 * Renders a single-choice quiz question as a column of tappable 3D rows, each ending in a radio
 * indicator. SingleChoiceQuestion hands its title, a localized direction text and a
 * selectable-group modifier to QuestionWrapper. Inside it, SingleChoiceQuestion builds one
 * RadioButtonRow per possible answer and marks a row selected when it equals the current answer.
 * RadioButtonRow gets its fill, border and text colors from the selected, correct and shown flags,
 * then passes the click to Lumio3DContainer. Once isQuestionsLocked is true, rows stop forwarding
 * clicks and showAnswer turns on.
 */
package com.lanlera.compose.quiz.overlay.question

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.Lumio3DContainer
import com.lanlera.compose.quiz.quiz.Answer

@Composable
fun SingleChoiceQuestion(
    title: String,
    possibleAnswers: List<Answer>,
    answer: Answer?,
    onOptionSelected: (Answer) -> Unit,
    isQuestionsLocked: Boolean,
    modifier: Modifier = Modifier
) {
    val directions = stringResource(R.string.question_direction_single_choice)
    // selectableGroup on the wrapper lets accessibility services treat the rows as one radio
    // group.
    QuestionWrapper(title, modifier.selectableGroup(), directions) {
        possibleAnswers.forEach {
            // Selection uses equality with answer, so a null answer leaves every row unselected.
            // When locked, clicks are dropped here and again by isEnabled in RadioButtonRow.
            RadioButtonRow(
                text = it.description,
                selected = (it == answer),
                onOptionSelected = { if (!isQuestionsLocked) onOptionSelected(it) },
                isEnabled = !isQuestionsLocked,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
                isCorrect = it.isCorrect,
                showAnswer = isQuestionsLocked
            )
        }
    }
}

@Composable
fun RadioButtonRow(
    text: String,
    selected: Boolean,
    onOptionSelected: () -> Unit,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
    isCorrect: Boolean = false,
    showAnswer: Boolean = false
) {
    // The same border color also tints the selected radio dot, so the indicator matches the row
    // edge.
    val rowColor = getSelectionColor(selected, isCorrect, showAnswer)
    val borderColor = getSelectionBorderColor(selected, isCorrect, showAnswer)
    // The border color is passed twice: once for the border, once for the 3D edge.
    Lumio3DContainer(
        { if (isEnabled) onOptionSelected() },
        modifier.semantics { this.selected = selected },
        isEnabled,
        Role.RadioButton,
        rowColor,
        borderColor,
        2.dp,
        borderColor,
        MaterialTheme.shapes.medium,
        4.dp
    ) {
        // The text has weight 1f, so it takes the remaining width and pushes the radio button to
        // the end of the row.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = getSelectionTextColor(selected, isCorrect, showAnswer),
                style = MaterialTheme.typography.bodyLarge
            )
            Box(modifier = Modifier.padding(8.dp), contentAlignment = Alignment.TopStart) {
                // onClick is null, so the RadioButton only displays state. The container takes the
                // taps and carries the selected semantics. enabled is true, so a locked row still
                // shows the normal colors, not the disabled ones.
                RadioButton(
                    selected = selected,
                    onClick = null,
                    enabled = true,
                    colors = RadioButtonDefaults.colors(
                        selectedColor = borderColor,
                        unselectedColor = MaterialTheme.colorScheme.outline
                    )
                )
            }
        }
    }
}
