package com.lanlera.compose.quiz.overlay

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R

/** Label for the done button. */
private val doneLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.done))
}

/** Survey result content, padded by the given inner padding. */
private val surveyResultPreview: @Composable (PaddingValues) -> Unit = { innerPadding ->
    SurveyResult(
        title = stringResource(R.string.survey_result_title),
        subtitle = stringResource(R.string.survey_result_subtitle),
        description = stringResource(R.string.survey_result_description),
        modifier = Modifier.padding(innerPadding),
    )
}

// Close icon.
private val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.close),
        modifier = Modifier.size(32.dp),
    )
}
