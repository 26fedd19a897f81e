/*
 * Draws the full parent dashboard and the pieces the summary screen shares with it.
 * DashboardScaffold maps DashboardUiState to loading, error-with-retry or data under
 * pull-to-refresh, and hands the data to a content lambda only when the dashboard has activity.
 * The full panel's content lays out cards for global progress, three KPIs, the status
 * distribution, the recent score trend and per-category progress. DashboardCard, DashboardStat and
 * DashboardRing are the building blocks both screens reuse.
 */
package com.lanlera.compose.quiz.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioProgressIndicator
import com.lanlera.compose.quiz.signinsignup.SignInSignUpTopAppBar
import com.lanlera.compose.quiz.theme.toComposeColor
import com.lanlera.compose.quiz.theme.warning

/**
 * The full parent panel: global progress, the attempt KPIs, the status distribution, the score
 * trend and the progress of each category.
 */
@Composable
fun DashboardFullScreen(
    uiState: DashboardUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
) {
    // The content is passed as a function reference, so the scaffold alone decides when it runs:
    // only for the Data state with activity.
    DashboardScaffold(
        title = stringResource(R.string.dashboard_full_title),
        uiState = uiState,
        onBack = onBack,
        onRefresh = onRefresh,
        retryLabel = ComposableSingletonsDashboardScreen.retryLabel,
        content = ::DashboardFullContent,
    )
}

/**
 * Each piece goes into the scaffold's scrolling column, which spaces them 16dp apart.
 */
@Composable
private fun DashboardFullContent(dashboard: UserDashboard) {
    val summary = dashboard.summary
    DashboardCard(horizontalAlignment = Alignment.CenterHorizontally) {
        // The FullPanel style draws the smaller ring; the summary uses the larger one.
        DashboardRing(summary.globalProgressPercent, DashboardRingStyle.FullPanel)
        Text(stringResource(R.string.dashboard_global_progress), style = MaterialTheme.typography.titleMedium)
    }
    // The three KPIs take equal thirds of the row through weight(1f), whatever their text lengths.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        DashboardStat(stringResource(R.string.dashboard_kpi_attempts), summary.totalAttempts.toString(), Modifier.weight(1f))
        DashboardStat(stringResource(R.string.dashboard_kpi_average), summary.averageScore.toString(), Modifier.weight(1f))
        DashboardStat(stringResource(R.string.dashboard_kpi_best_score), summary.bestLatestScore.toString(), Modifier.weight(1f))
    }
    // The status card is always shown, while the trend and categories cards are skipped when their
    // lists are empty, so no card is drawn with an empty body.
    StatusDistributionCard(dashboard.statusDistribution)
    if (dashboard.scoreTrend.isNotEmpty()) ScoreTrendCard(dashboard.scoreTrend)
    if (dashboard.categories.isNotEmpty()) CategoriesCard(dashboard.categories)
}

/**
 * Stacks the four status counts as one proportional bar, followed by a legend row per status.
 */
@Composable
private fun StatusDistributionCard(distribution: StatusDistribution) {
    // The blocked count is listed under the pending label in the outline colour. The order here
    // sets both the bar's left-to-right order and the legend's order.
    val segments = listOf(
        StatusSegment(stringResource(R.string.dashboard_status_approved), distribution.approved, MaterialTheme.colorScheme.primary),
        StatusSegment(stringResource(R.string.dashboard_status_in_progress), distribution.inProgress, MaterialTheme.colorScheme.warning),
        StatusSegment(stringResource(R.string.dashboard_status_failed), distribution.failed, MaterialTheme.colorScheme.error),
        StatusSegment(stringResource(R.string.dashboard_status_pending), distribution.blocked, MaterialTheme.colorScheme.outline),
    )
    DashboardCard {
        Text(stringResource(R.string.dashboard_status_distribution), style = MaterialTheme.typography.titleMedium)
        // The 12dp row is clipped to the small shape, so the outer ends of the bar take its
        // rounded corners.
        Row(Modifier.fillMaxWidth().height(12.dp).clip(MaterialTheme.shapes.small)) {
            // Zero counts are dropped because Modifier.weight only accepts positive values. With
            // approved 3, in progress 1 and the others 0, the bar splits 75% to 25%. With all
            // counts zero the row draws nothing.
            segments.filter { it.count > 0 }.forEach {
                Box(Modifier.weight(it.count.toFloat()).fillMaxHeight().background(it.color))
            }
        }
        // The legend lists all four statuses, zeros included, unlike the bar.
        segments.forEach { segment ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.size(10.dp).background(segment.color, CircleShape))
                Text(segment.label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                Text(segment.count.toString(), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Draws a small bar chart of average score per period, with the value above and the period below
 * each bar.
 */
@Composable
private fun ScoreTrendCard(trend: List<ScoreTrendPoint>) {
    DashboardCard {
        Text(stringResource(R.string.dashboard_trend_title), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.dashboard_trend_subtitle), style = MaterialTheme.typography.bodySmall)
        // Bottom alignment makes the bars grow upward from a common baseline.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
            // Oldest first; the most recent periods fit the card.
            trend.takeLast(6).forEach { point ->
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The label shows the raw score, while only the bar height below is clamped.
                    Text(point.averageScore.toString(), style = MaterialTheme.typography.labelSmall)
                    // Height is 96dp scaled by the score clamped to 2..100. A score of 50 gives
                    // 48dp, 0 gives 1.92dp so a thin bar stays visible, and 130 caps at 96dp.
                    Box(
                        Modifier.fillMaxWidth().height(96.dp * point.averageScore.coerceIn(2, 100) / 100)
                            .background(MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                    )
                    // Each of up to six columns has weight 1f, so fewer points give wider columns.
                    // With three points each takes a third of the row.
                    Text(point.period, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Lists each category's title and percentage over a progress bar drawn in the category's own
 * colour.
 */
@Composable
private fun CategoriesCard(categories: List<DashboardCategory>) {
    DashboardCard {
        Text(stringResource(R.string.dashboard_categories_title), style = MaterialTheme.typography.titleMedium)
        categories.forEach { category ->
            Row {
                Text(category.title, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                Text(stringResource(R.string.dashboard_progress_percent, category.progressPercent), style = MaterialTheme.typography.bodyMedium)
            }
            // The bar takes a fraction, so 45 percent becomes 0.45f. The colour is converted from
            // the category's data by toComposeColor.
            LumioProgressIndicator(progress = category.progressPercent / 100f, color = category.color.toComposeColor())
        }
    }
}

/**
 * The frame both dashboard screens share: top bar, loading, the error with its retry button, and
 * the data under pull-to-refresh, or the empty state while the child has no activity.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DashboardScaffold(
    title: String,
    uiState: DashboardUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    retryLabel: @Composable RowScope.() -> Unit,
    content: @Composable (UserDashboard) -> Unit,
) {
    // Every state shares the same top bar, so back stays available while loading or after an
    // error.
    Scaffold(
        topBar = { SignInSignUpTopAppBar(title = title, onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // Loading shows only a centered spinner. Error shows the message with a retry button that
        // calls the same onRefresh as pull-to-refresh.
        when (uiState) {
            DashboardUiState.Loading -> Box(modifier, contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is DashboardUiState.Error -> Column(
                modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(uiState.message, textAlign = TextAlign.Center)
                LumioButton(onClick = onRefresh, content = retryLabel)
            }
            // The cached data stays on screen while a refresh runs, so no indicator is held.
            is DashboardUiState.Data -> PullToRefreshBox(isRefreshing = false, onRefresh = onRefresh, modifier = modifier) {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Data with no activity shows the empty state in place of the caller's
                    // content, so content only ever receives a dashboard that has activity.
                    if (uiState.dashboard.hasActivity) content(uiState.dashboard) else DashboardEmptyState()
                }
            }
        }
    }
}

/**
 * The empty state sits 48dp from the top of the scrolling column and remains pullable to refresh.
 */
@Composable
private fun DashboardEmptyState() {
    Column(
        Modifier.fillMaxWidth().padding(top = 48.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.dashboard_empty_state_title), style = MaterialTheme.typography.titleLarge)
        Text(
            stringResource(R.string.dashboard_empty_state_description),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/** The global progress ring: large on the summary, smaller on the full panel. */
@Composable
internal fun DashboardRing(percent: Int, style: DashboardRingStyle) {
    // Summary style draws a 160dp ring with a 16dp stroke; the full panel draws a 112dp ring with
    // a 12dp stroke. The progress is percent / 100f, so 75 fills three quarters of the ring.
    val summary = style == DashboardRingStyle.Summary
    Box(Modifier.size(if (summary) 160.dp else 112.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            progress = { percent / 100f },
            modifier = Modifier.fillMaxSize(),
            strokeWidth = if (summary) 16.dp else 12.dp,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
            strokeCap = StrokeCap.Round,
        )
        // The label inside the ring uses the same percent resource as the category rows.
        Text(
            stringResource(R.string.dashboard_progress_percent, percent),
            style = if (summary) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The value is drawn large above a smaller muted label. The modifier is forwarded, so a Row weight
 * from the caller decides the card's width.
 */
@Composable
internal fun DashboardStat(label: String, value: String, modifier: Modifier = Modifier) {
    DashboardCard(modifier) {
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Every dashboard card has full width, the large shape, surface colour, 16dp inner padding and 8dp
 * spacing between children.
 */
@Composable
internal fun DashboardCard(
    modifier: Modifier = Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first, so a weight it carries sets the width that fillMaxWidth
    // then fills.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = horizontalAlignment,
        ) {
            content()
        }
    }
}
