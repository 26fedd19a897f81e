/*
 * Draws the parent's summary dashboard inside DashboardScaffold, so it shares the full panel's
 * loading, error, refresh and empty-state handling. Its content is a large progress ring, two stat
 * cards, a last-activity line and a button that opens the full panel. The average score shows its
 * signed change when the backend sends one, and the last-activity time is localised by
 * formatActivity.
 */
package com.lanlera.compose.quiz.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * The parent's summary: global progress, topics approved, the average score with its change
 * against the week before, and the last activity; "view full" opens the full panel.
 */
@Composable
fun DashboardSummaryScreen(
    uiState: DashboardUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onViewFullDashboard: () -> Unit,
) {
    // The trailing lambda is the scaffold's content, run only when the dashboard has activity.
    DashboardScaffold(
        title = stringResource(R.string.dashboard_parent_panel),
        uiState = uiState,
        onBack = onBack,
        onRefresh = onRefresh,
        retryLabel = ComposableSingletonsDashboardSummaryScreen.retryLabel,
    ) { dashboard ->
        val summary = dashboard.summary
        DashboardCard(horizontalAlignment = Alignment.CenterHorizontally) {
            // Summary style draws the larger 160dp ring.
            DashboardRing(summary.globalProgressPercent, DashboardRingStyle.Summary)
            Text(stringResource(R.string.dashboard_global_progress), style = MaterialTheme.typography.titleMedium)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The value text comes from a resource filled with approved and total, such as 3 of 10
            // topics.
            DashboardStat(
                stringResource(R.string.dashboard_topics_approved),
                stringResource(R.string.dashboard_topics_approved_value, summary.topicsApproved, summary.topicsTotal),
                Modifier.weight(1f),
            )
            // With an average of 78 and a delta of 5 the text reads "78 (+5)", with -3 it reads
            // "78 (-3)", and with a null delta it is just "78".
            DashboardStat(
                stringResource(R.string.dashboard_average_score),
                summary.averageScore.toString() + (summary.averageScoreDelta?.let { " (%+d)".format(it) } ?: ""),
                Modifier.weight(1f),
            )
        }
        // A null lastActivityAt shows the empty-activity text instead of a time.
        Text(
            summary.lastActivityAt?.let { stringResource(R.string.dashboard_last_activity, formatActivity(it)) }
                ?: stringResource(R.string.dashboard_last_activity_empty),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The button fills the card width and only calls onViewFullDashboard; the route decides
        // the navigation.
        LumioButton(
            onClick = onViewFullDashboard,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsDashboardSummaryScreen.viewFullLabel,
        )
    }
}

/** An ISO-8601 instant in the device's zone, in the app's Spanish; any other text is shown as sent. */
private fun formatActivity(iso: String): String = runCatching {
    // The instant is formatted with a medium date and short time in Spanish (Spain) in the
    // device's time zone. Text that Instant.parse rejects, such as a time with no zone or offset,
    // fails inside runCatching and is returned unchanged.
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .withLocale(Locale("es", "ES"))
        .withZone(ZoneId.systemDefault())
        .format(Instant.parse(iso))
}.getOrDefault(iso)
