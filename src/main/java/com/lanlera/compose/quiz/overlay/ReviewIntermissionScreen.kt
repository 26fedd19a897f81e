/*
 * Shows the pause between the first pass and the review round. A plural headline gives the number
 * of questions coming back, then each of those questions is listed by its displayIndex and
 * description, and a button's label also carries the count. The whole column scrolls, so a long
 * list stays reachable. onConfirm is the screen's only action, and the caller decides what it
 * does.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton

/** Between rounds: how many questions come back for review, and the list of them. */
@Composable
fun ReviewIntermissionScreen(
    failedQuestions: List<FailedQuestionItem>,
    onConfirm: () -> Unit
) {
    // count drives both plural lookups and is also the format argument, so with 3 items the form
    // for 3 is picked and 3 is inserted into it. An empty list still shows the headline and button
    // with count 0.
    val count = failedQuestions.size
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // verticalScroll comes before the paddings, so the insets and the 24.dp padding scroll
        // with the content. spacedBy with CenterVertically centres the items while they fit on
        // screen.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).systemBarsPadding().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {
            Text(
                text = pluralStringResource(R.plurals.review_intermission_message, count, count),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center
            )
            failedQuestions.forEach { item ->
                Text("${item.displayIndex}. ${item.question.description}", style = MaterialTheme.typography.bodyLarge)
            }
            LumioButton(onClick = onConfirm, modifier = Modifier.fillMaxWidth()) {
                Text(pluralStringResource(R.plurals.review_intermission_button, count, count))
            }
        }
    }
}
