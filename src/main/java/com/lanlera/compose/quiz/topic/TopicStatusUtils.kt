/*
 * Maps a topic status string to an icon, a tint and an action label, so one value drives all
 * three. Statuses outside the four known ones get the play icon and the start label.
 */
package com.lanlera.compose.quiz.topic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.lanlera.compose.quiz.R

/**
 * ACTIVE and any unrecognised status both get PlayArrow.
 */
fun topicStatusIcon(status: String): ImageVector = when (status) {
    TopicStatus.BLOCKED -> Icons.Default.Lock
    TopicStatus.ACTIVE -> Icons.Default.PlayArrow
    TopicStatus.APPROVED -> Icons.Default.Check
    TopicStatus.FAILED -> Icons.Default.Replay
    else -> Icons.Default.PlayArrow
}

/**
 * This is composable because it reads MaterialTheme. Only BLOCKED is dimmed, using the common 0.38
 * alpha for disabled content on onSurface. Every other status gets the primary colour.
 */
@Composable
fun topicStatusColor(status: String) = if (status == TopicStatus.BLOCKED)
    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
else
    MaterialTheme.colorScheme.primary

/**
 * Returns a string resource id, not text. BLOCKED falls to the else branch and shares the start
 * label.
 */
fun topicActionLabel(status: String) = when (status) {
    TopicStatus.ACTIVE -> R.string.topic_action_resume
    TopicStatus.APPROVED -> R.string.topic_action_restart
    TopicStatus.FAILED -> R.string.topic_action_retry
    else -> R.string.topic_action_start
}
