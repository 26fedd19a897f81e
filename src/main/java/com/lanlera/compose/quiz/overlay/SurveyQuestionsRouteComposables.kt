package com.lanlera.compose.quiz.overlay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlera.compose.quiz.R

// Retry button label.
private val retryLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.topic_action_retry), style = MaterialTheme.typography.titleMedium)
}
