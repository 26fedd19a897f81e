/*
 * Shows a message on a tinted, shadowed surface that fades in and out, optionally hiding itself
 * after a delay. The caller's show flag seeds a local visible state, which an effect keyed on that
 * flag resets on every change.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun EncouragementBanner(
    message: String,
    modifier: Modifier = Modifier,
    show: Boolean = true,
    autoHideMillis: Long? = 2500
) {
    // After the first frame, only the effect below changes this value.
    var visible by remember { mutableStateOf(show) }

    LaunchedEffect(show) {
        visible = show
        // A null autoHideMillis keeps the banner up until show turns false. A change to show
        // cancels any pending delay, so an old timer cannot hide a newer showing.
        if (show && autoHideMillis != null) {
            delay(autoHideMillis)
            visible = false
        }
    }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = modifier
    ) {
        Surface(
            color = MaterialTheme.colorScheme.primaryContainer,
            shape = MaterialTheme.shapes.large,
            shadowElevation = 8.dp
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
            )
        }
    }
}
