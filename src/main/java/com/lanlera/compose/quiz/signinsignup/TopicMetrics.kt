/*
 * Draws the metrics strip of a topic card, chosen by TopicCardState. A completed topic shows a
 * star with its points and a clock with its time. An in-progress topic shows an animated bar with
 * a formatted label. A disabled topic shows an empty bar in a faint onSurface tint with no label,
 * and any other state draws nothing. ProgressBar puts ProgressTrack beside a fixed-width label
 * box, and ProgressTrack clamps and animates the fraction before handing it to
 * LumioProgressIndicator.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioProgressIndicator
import com.lanlera.compose.quiz.topic.TopicCardState

/**
 * A fixed width keeps the bar the same length whether the label is long, short or absent.
 */
private val ProgressLabelWidth = 32.dp

@Composable
fun TopicMetrics(
    state: TopicCardState,
    modifier: Modifier = Modifier,
    contentColor: Color = MaterialTheme.colorScheme.onSurfaceVariant
) {
    // The caller's modifier goes to whichever child is drawn, and the else branch emits nothing,
    // so that modifier is then unused.
    when (state) {
        is TopicCardState.Completed -> CompactScoreBadge(
            points = state.totalPoints,
            time = state.totalTime,
            contentColor = contentColor,
            modifier = modifier
        )
        is TopicCardState.InProgress -> ProgressBar(
            progress = state.fraction,
            color = contentColor,
            label = stringResource(R.string.topic_progress, state.current, state.total),
            modifier = modifier
        )
        // Disabled is matched by equality rather than a type check. Its bar colour has alpha 0.12,
        // but its track ends up at alpha 0.35 because ProgressTrack replaces the alpha rather than
        // scaling it.
        TopicCardState.Disabled -> ProgressBar(
            progress = 0f,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
            label = null,
            modifier = modifier
        )
        else -> Unit
    }
}

@Composable
private fun CompactScoreBadge(
    points: Int,
    time: String,
    contentColor: Color,
    modifier: Modifier = Modifier
) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier) {
        // Both icons are 16dp and carry resource descriptions, so screen readers announce the star
        // as points and the clock as time.
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = stringResource(R.string.points),
            modifier = Modifier.size(16.dp),
            tint = contentColor
        )
        Spacer(modifier = Modifier.width(4.dp))
        // The points are bold and the time is regular weight.
        Text(
            text = points.toString(),
            color = contentColor,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Icon(
            imageVector = Icons.Default.AccessTime,
            contentDescription = stringResource(R.string.time),
            modifier = Modifier.size(16.dp),
            tint = contentColor
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = time,
            color = contentColor,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
private fun ProgressBar(
    progress: Float,
    color: Color,
    label: String?,
    modifier: Modifier = Modifier
) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier) {
        ProgressTrack(
            progress = progress,
            color = color,
            modifier = Modifier.weight(1f)
        )

        // The box is laid out even when the label is null, so disabled and in-progress bars line
        // up. The bar gets the row width minus 16dp of padding and 32dp of label.
        Box(modifier = Modifier
            .padding(start = 16.dp)
            .width(ProgressLabelWidth)
        ) {
            label?.let {
                Text(
                    text = it,
                    color = color,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}

@Composable
private fun ProgressTrack(
    progress: Float,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Clamping sends a fraction such as 1.4 to 1 and -0.2 to 0. When the state changes, the bar
    // animates from its previous value instead of jumping.
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = "topicProgress"
    )
    // Any input alpha is discarded here, so the track is always 35% opaque in the bar's hue.
    val trackColor = color.copy(alpha = 0.35f)
    // The animated value is read inside the lambda rather than passed as a plain float.
    LumioProgressIndicator(
        progress = { animatedProgress },
        modifier = modifier,
        color = color,
        trackColor = trackColor
    )
}
